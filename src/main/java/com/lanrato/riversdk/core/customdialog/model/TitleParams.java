/*
 * Holds the text shown at the top of a CustomDialog; setText returns this for chaining.
 */
package com.lanrato.riversdk.core.customdialog.model;

/**
 * The title of a CustomDialog.
 */
public class TitleParams {
    private String text;

    public TitleParams setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }
}
