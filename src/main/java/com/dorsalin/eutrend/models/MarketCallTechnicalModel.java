/*
 * Holds one technical market call as unchecked strings (a description, a date and a time) with no
 * link field; each getter returns null until the matching setter runs.
 */
package com.dorsalin.eutrend.models;

/**
 * One technical market call.
 */
public class MarketCallTechnicalModel {

    private String id;
    private String desc;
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
