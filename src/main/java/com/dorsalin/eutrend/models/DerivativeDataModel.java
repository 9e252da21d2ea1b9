/*
 * Plain holder for one derivatives index row; every value is a string set as given.
 */
package com.dorsalin.eutrend.models;

/**
 * One index row of the derivatives data screen.
 */
public class DerivativeDataModel {

    private String id;
    private String title;
    private String closingPrice;
    private String change;
    /**
     * Stored without brackets or a percent sign; RvDerivativeDataAdapter adds both when binding
     * and shows "NA" unchanged.
     */
    private String percentChange;

    public void setId(String id) {
        this.id = id;
    }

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

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getPercentChange() {
        return percentChange;
    }

    public void setPercentChange(String percentChange) {
        this.percentChange = percentChange;
    }
}
