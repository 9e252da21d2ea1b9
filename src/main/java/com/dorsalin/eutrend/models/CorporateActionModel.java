/*
 * Plain holder for one corporate-action row: a summary, a file link, a date and a time, all kept
 * as strings.
 */
package com.dorsalin.eutrend.models;

/**
 * One corporate-action row with the link to its file.
 */
public class CorporateActionModel {

    private String summary;
    /**
     * Stored as given; nothing here checks that it is a usable address.
     */
    private String file;
    /**
     * Date and time are separate strings, never parsed here.
     */
    private String date;
    private String time;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
