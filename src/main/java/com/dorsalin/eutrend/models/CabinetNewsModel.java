/*
 * Plain holder for one news item, read by both the cabinet and eco news adapters; every field is a
 * string set as given.
 */
package com.dorsalin.eutrend.models;

/**
 * One news item of the cabinet news and eco news screens.
 */
public class CabinetNewsModel {

    private String id;
    /**
     * Stored as given; nothing here checks that it is a usable address.
     */
    private String link;
    private String summary;
    /**
     * Date and time are separate strings with no parsing, so sorting by them compares text, not
     * time.
     */
    private String date;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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
