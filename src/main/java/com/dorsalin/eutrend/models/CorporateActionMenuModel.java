/*
 * Plain holder for a side-menu entry, with a title and a text.
 */
package com.dorsalin.eutrend.models;

/**
 * One entry of the corporate-action side menu; text holds its file link or the note.
 */
public class CorporateActionMenuModel {

    private String title;
    /**
     * Only text has a getter, and text holds either a file link or a note.
     */
    private String text;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
