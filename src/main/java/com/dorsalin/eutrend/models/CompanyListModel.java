/*
 * Plain holder for one company entry: codes and names plus a result date, all strings with getters
 * and setters.
 */
package com.dorsalin.eutrend.models;

/**
 * One company of the result calendar; resultDate is kept as the server sent it.
 */
public class CompanyListModel {

    /**
     * The code is a string, so any leading zeros stay as given.
     */
    private String securityCode;
    private String securityName;
    private String companyName;
    /**
     * The date is not parsed, so comparing or sorting these values compares text, not dates.
     */
    private String resultDate;

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public String getSecurityName() {
        return securityName;
    }

    public void setSecurityName(String securityName) {
        this.securityName = securityName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getResultDate() {
        return resultDate;
    }

    public void setResultDate(String resultDate) {
        this.resultDate = resultDate;
    }
}
