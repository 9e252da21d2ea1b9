/*
 * Plain holder for one fundamental-data report: a description, a type, a document url, a date and
 * a time, all strings.
 */
package com.dorsalin.eutrend.models;

/**
 * One fundamental-data report; date and time are kept unformatted.
 */
public class FundamentalDataModel {

    private String id;
    private String desc;
    /**
     * type can be set but has no getter, so it is not readable from outside.
     */
    private String type;
    /**
     * Stored as given; nothing here checks that it is a usable address.
     */
    private String url;
    private String date;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setType(String type) {
        this.type = type;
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
