/*
 * Holds one index row as four strings with plain getters and setters; nothing here parses or
 * formats them.
 */
package com.dorsalin.eutrend.models;

/**
 * One index row of the BOD data screen.
 */
public class BODModel {

    private String title;
    private String closingPrice;
    /**
     * This field is named percentageChange here but percentChange in DerivativeDataModel, so
     * callers must use the matching getter for each model.
     */
    private String percentageChange;
    /**
     * change is stored apart from closingPrice and nothing here derives one from the other.
     */
    private String change;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClosingPrice() {
        return closingPrice;
    }

    public void setClosingPrice(String closingPrice) {
        this.closingPrice = closingPrice;
    }

    public String getPercentageChange() {
        return percentageChange;
    }

    public void setPercentageChange(String percentageChange) {
        this.percentageChange = percentageChange;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }
}
