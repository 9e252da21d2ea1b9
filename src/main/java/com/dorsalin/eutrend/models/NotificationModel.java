/*
 * Holds one notification as strings: a summary, the date and time it carries, and a separate
 * scheduled date and time. Only the summary and the scheduled pair have getters; id, dbId, date
 * and time have setters only.
 */
package com.dorsalin.eutrend.models;

/**
 * One notification of the signed-in user.
 */
public class NotificationModel {

    private String id;
    private String dbId;
    private String summary;
    private String date;
    private String time;
    /**
     * The scheduled pair is set on its own and is never derived from date and time here.
     */
    private String scheduledDate;
    private String scheduledTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(String scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }
}
