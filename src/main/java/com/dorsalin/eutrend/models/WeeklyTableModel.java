/*
 * Holds one key and value pair of the weekly options table as strings, returned as set and null
 * before.
 */
package com.dorsalin.eutrend.models;

/**
 * One row of the weekly options table.
 */
public class WeeklyTableModel {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
