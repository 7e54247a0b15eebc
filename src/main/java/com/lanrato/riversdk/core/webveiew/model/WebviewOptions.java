/*
 * Carries the web screen's display settings across an intent as a Parcelable. Setters fill it,
 * writeToParcel flattens it, and CREATOR rebuilds it through the Parcel constructor. A fresh
 * instance hides the close button and lets back close the screen. backToFinish has no setter, so
 * it changes only through a parcel.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the SDK's web screen looks: transparent page, toolbar, inner close button (size and margin
 * in pixels, -1 for the default), dot loading view, whether back and the toolbar buttons may close
 * the screen. Travels in the WEBVIEW_OPTIONS extra.
 */
public class WebviewOptions implements Parcelable {
    private boolean transparent;
    private boolean hideToolbar;
    /**
     * Defaults to true, so a fresh instance shows no inner close button until
     * setHideCloseButton(false) is called.
     */
    private boolean hideCloseButton = true;
    private boolean showDotLoadingView;
    private int innerCloseButtonSize = -1;
    private int innerCloseButtonMargin = -1;
    private boolean backToFinish = true;

    public WebviewOptions() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: four bytes, two ints, then
     * one byte. A change to one side must be made to the other, or later fields read the wrong
     * values.
     */
    protected WebviewOptions(Parcel in) {
        // Any non-zero byte reads as true, while writeToParcel only writes 1 or 0.
        transparent = in.readByte() != 0;
        hideToolbar = in.readByte() != 0;
        hideCloseButton = in.readByte() != 0;
        showDotLoadingView = in.readByte() != 0;
        innerCloseButtonSize = in.readInt();
        innerCloseButtonMargin = in.readInt();
        backToFinish = in.readByte() != 0;
    }

    public static final Creator<WebviewOptions> CREATOR = new Creator<WebviewOptions>() {
        @Override
        public WebviewOptions createFromParcel(Parcel in) {
            return new WebviewOptions(in);
        }

        @Override
        public WebviewOptions[] newArray(int size) {
            return new WebviewOptions[size];
        }
    };

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public void setHideCloseButton(boolean hideCloseButton) {
        this.hideCloseButton = hideCloseButton;
    }

    public void setShowDotLoadingView(boolean showDotLoadingView) {
        this.showDotLoadingView = showDotLoadingView;
    }

    /**
     * Both values are set together, so changing one means passing the other again.
     */
    public void setInnerCloseButtonParams(int size, int margin) {
        this.innerCloseButtonSize = size;
        this.innerCloseButtonMargin = margin;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public boolean isHideCloseButton() {
        return hideCloseButton;
    }

    public boolean isShowDotLoadingView() {
        return showDotLoadingView;
    }

    public int getInnerCloseButtonSize() {
        return innerCloseButtonSize;
    }

    public int getInnerCloseButtonMargin() {
        return innerCloseButtonMargin;
    }

    public boolean isBackToFinish() {
        return backToFinish;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (transparent ? 1 : 0));
        dest.writeByte((byte) (hideToolbar ? 1 : 0));
        dest.writeByte((byte) (hideCloseButton ? 1 : 0));
        dest.writeByte((byte) (showDotLoadingView ? 1 : 0));
        dest.writeInt(innerCloseButtonSize);
        dest.writeInt(innerCloseButtonMargin);
        dest.writeByte((byte) (backToFinish ? 1 : 0));
    }
}
