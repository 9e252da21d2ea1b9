/*
 * Plain holder for one corporate news item: a title, an optional link, a date and a time.
 */
package com.dorsalin.eutrend.models;

/**
 * One corporate news item; link is "NA" when the item has none.
 */
public class CorporateNewsModel {

    private String id;
    private String title;
    /**
     * Callers must compare against "NA" before opening the link, since the model never checks it.
     */
    private String link;
    /**
     * Date and time are kept as separate strings with no parsing.
     */
    private String date;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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
