/*
 * Holds one tech-funda market call as plain strings; the report link is stored in reportUtl and
 * reached only through getReportUtl and setReportUtl, under that exact spelling. Values are kept
 * unchecked and read null until set.
 */
package com.dorsalin.eutrend.models;

/**
 * One tech-funda market call with the link to its report.
 */
public class MarketCallTechFundaModel {

    private String id;
    private String desc;
    private String reportUtl;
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

    public String getReportUtl() {
        return reportUtl;
    }

    public void setReportUtl(String reportUtl) {
        this.reportUtl = reportUtl;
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
