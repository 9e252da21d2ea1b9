/*
 * Plain holder for one IPO with eleven string fields, each with a setter and, except id, a getter.
 * Nothing here parses, checks or links the fields, so prices, sizes and dates keep the text they
 * were set with.
 */
package com.dorsalin.eutrend.models;

/**
 * One IPO with its offer details and report links.
 */
public class IPOModel {

    private String id;
    private String name;
    /**
     * offerPrice and issueSize are strings, so any units or ranges stay in the text and nothing
     * here computes with them.
     */
    private String offerPrice;
    private String issueSize;
    /**
     * openDate and closeDate are separate from date and time below, and nothing here checks their
     * order.
     */
    private String openDate;
    private String closeDate;
    private String pdfReport;
    /**
     * shouldSubscribe is a string, not a boolean, so its meaning lies in the text it is given.
     */
    private String shouldSubscribe;
    private String subscriptionUpdate;
    private String date;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(String offerPrice) {
        this.offerPrice = offerPrice;
    }

    public String getIssueSize() {
        return issueSize;
    }

    public void setIssueSize(String issueSize) {
        this.issueSize = issueSize;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public String getPdfReport() {
        return pdfReport;
    }

    public void setPdfReport(String pdfReport) {
        this.pdfReport = pdfReport;
    }

    public String getShouldSubscribe() {
        return shouldSubscribe;
    }

    public void setShouldSubscribe(String shouldSubscribe) {
        this.shouldSubscribe = shouldSubscribe;
    }

    public String getSubscriptionUpdate() {
        return subscriptionUpdate;
    }

    public void setSubscriptionUpdate(String subscriptionUpdate) {
        this.subscriptionUpdate = subscriptionUpdate;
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
