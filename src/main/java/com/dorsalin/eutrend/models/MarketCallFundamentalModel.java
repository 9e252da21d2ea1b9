/*
 * Holds one fundamental market call as plain strings that callers fill through the setters and
 * read back through the getters; nothing is parsed or checked, and every field stays null until it
 * is set.
 */
package com.dorsalin.eutrend.models;

/**
 * One fundamental market call with the link to its report.
 */
public class MarketCallFundamentalModel {

    private String id;
    private String desc;
    private String reportUrl;
    /**
     * The date and time are separate strings, returned exactly as they were set.
     */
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

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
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
