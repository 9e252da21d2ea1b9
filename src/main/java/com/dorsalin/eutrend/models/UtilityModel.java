/*
 * Holds one utility row: a title string and two int resource fields. Because the fields are
 * primitives, an unset resource reads 0, which by the class rule means no image, so a row given
 * only a title shows neither image.
 */
package com.dorsalin.eutrend.models;

/**
 * One utility row; the two resources are drawable ids, 0 for no image.
 */
public class UtilityModel {

    private String title;
    private int primaryResource;
    private int secondaryResource;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrimaryResource() {
        return primaryResource;
    }

    public void setPrimaryResource(int primaryResource) {
        this.primaryResource = primaryResource;
    }

    public int getSecondaryResource() {
        return secondaryResource;
    }

    public void setSecondaryResource(int secondaryResource) {
        this.secondaryResource = secondaryResource;
    }
}
