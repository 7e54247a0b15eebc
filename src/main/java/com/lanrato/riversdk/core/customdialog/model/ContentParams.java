/*
 * Holds the text a CustomDialog shows below its title; the setter returns this so calls chain.
 */
package com.lanrato.riversdk.core.customdialog.model;

/**
 * The content of a CustomDialog.
 */
public class ContentParams {
    private String text;

    public ContentParams setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }
}
