package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image button that dims while it is pressed.
 */
public class ClickEffectedImageView extends ImageView {

    public ClickEffectedImageView(Context context) {
        super(context);
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.6f : 1f);
    }
}
