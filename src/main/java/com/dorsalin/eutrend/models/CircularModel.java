/*
 * Plain holder for one circular, with a heading, document url, date and time, all kept as strings.
 */
package com.dorsalin.eutrend.models;

/**
 * One circular with the link to its document.
 */
public class CircularModel {

    private String id;
    private String heading;
    /**
     * Stored as given; nothing here checks that it is a usable address.
     */
    private String url;
    /**
     * Date and time are separate strings with no parsing or combining.
     */
    private String date;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
