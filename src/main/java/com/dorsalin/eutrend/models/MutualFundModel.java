/*
 * Holds one mutual-fund item as unchecked strings (its text, date, time and report link), each
 * with a getter and setter that store and return the value as given, null until set.
 */
package com.dorsalin.eutrend.models;

/**
 * One mutual-fund item with the link to its report.
 */
public class MutualFundModel {

    private String id;
    private String text;
    private String date;
    private String time;
    private String reportUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }
}
