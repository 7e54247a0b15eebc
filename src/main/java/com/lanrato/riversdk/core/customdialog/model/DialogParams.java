/*
 * Collects the four optional parts of a CustomDialog through setters that return this, so a whole
 * dialog can be described in one chained expression. Any part left null is not shown at all, and
 * the confirm button is laid out above the cancel one.
 */
package com.lanrato.riversdk.core.customdialog.model;

/**
 * What a CustomDialog shows: title, content, confirm and cancel buttons.
 */
public class DialogParams {
    private TitleParams titleParams;
    private ContentParams contentParams;
    /**
     * Both buttons use BtnParams; only the slot a button is stored in decides whether it is
     * confirm or cancel.
     */
    private BtnParams confirmBtnParams;
    private BtnParams cancelBtnParams;

    public DialogParams setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
        return this;
    }

    public DialogParams setContentParams(ContentParams contentParams) {
        this.contentParams = contentParams;
        return this;
    }

    public DialogParams setConfirmBtnParams(BtnParams confirmBtnParams) {
        this.confirmBtnParams = confirmBtnParams;
        return this;
    }

    public DialogParams setCancelBtnParams(BtnParams cancelBtnParams) {
        this.cancelBtnParams = cancelBtnParams;
        return this;
    }

    public TitleParams getTitleParams() {
        return titleParams;
    }

    public ContentParams getContentParams() {
        return contentParams;
    }

    public BtnParams getConfirmBtnParams() {
        return confirmBtnParams;
    }

    public BtnParams getCancelBtnParams() {
        return cancelBtnParams;
    }
}
