/*
 * Plain holder for one data-calendar entry: an image link, heading, summary, date and time, all
 * strings.
 */
package com.dorsalin.eutrend.models;

/**
 * One global or domestic data-calendar entry; url is its image link.
 */
public class DataCalenderModel {

    private String id;
    private String url;
    /**
     * The heading and summary are separate texts, and neither is built from the other.
     */
    private String heading;
    private String summary;
    /**
     * Date and time are kept as separate strings with no parsing, so ordering by them compares
     * text.
     */
    private String date;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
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
