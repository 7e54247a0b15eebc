package com.lanrato.riversdk.core.customdialog.model;

/**
 * A CustomDialog button: its label and, for a button that opens a page, the link and the action
 * ("openWebview").
 */
public class BtnParams {
    private String text;
    private String link;
    private String action;

    public BtnParams setText(String text) {
        this.text = text;
        return this;
    }

    public BtnParams setLink(String link) {
        this.link = link;
        return this;
    }

    public BtnParams setAction(String action) {
        this.action = action;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public String getAction() {
        return action;
    }
}
