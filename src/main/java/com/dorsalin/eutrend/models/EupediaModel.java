/*
 * Plain holder for one Eupedia article: a title, an article link, a date and a time.
 */
package com.dorsalin.eutrend.models;

/**
 * One Eupedia article.
 */
public class EupediaModel {

    private String id;
    private String title;
    /**
     * Stored as given; nothing here checks that it is a usable address.
     */
    private String articleUrl;
    /**
     * Date and time are separate strings with no parsing.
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

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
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
