/*
 * Holds one result review as unchecked strings: its text, date and time, plus a report value read
 * through getReport. Each getter returns what was set, or null before.
 */
package com.dorsalin.eutrend.models;

/**
 * One result review with the link to its report.
 */
public class ResultReviewModel {

    private String id;
    private String report;
    private String text;
    private String date;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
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
}
