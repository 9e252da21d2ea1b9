/*
 * Holds one call rationale as plain strings set and read through accessors, with an image link
 * where other calls keep a report link; no value is checked, so each getter returns null until its
 * setter runs.
 */
package com.dorsalin.eutrend.models;

/**
 * One call rationale with its image link.
 */
public class MarketCallRationalModel {

    private String id;
    private String desc;
    private String imageUrl;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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
