/*
 * Plain holder for one FII/DII figure: title, amount, unit and an optional colour, all strings.
 */
package com.dorsalin.eutrend.models;

/**
 * One FII/DII figure; color is the server's text colour, "" or "null" when there is none.
 */
public class FII_DIIDataModel {

    private String id;
    private String title;
    /**
     * The amount is text, so any sign or grouping stays as sent, and nothing here computes with
     * it.
     */
    private String amount;
    private String unit;
    /**
     * RvFiiDiiAdapter passes this to Color.parseColor and keeps the default colour when parsing
     * fails.
     */
    private String color;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
