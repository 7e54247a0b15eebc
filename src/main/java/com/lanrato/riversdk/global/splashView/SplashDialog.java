/*
 * Full-screen splash dialog that shows a single drawable. It cannot be closed with the back key or
 * by touching outside it. If it is still showing twelve seconds after show(), SplashManager is
 * told to dismiss it. The constructor builds the whole view, so the window is fully configured
 * before any show().
 */
package com.lanrato.riversdk.global.splashView;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.splash.SplashManager;

public class SplashDialog extends BaseDialog {

    public static final String TAG = "SplashDialog";

    /**
     * Delay in milliseconds (12000 = 12 s) between show() and the forced
     * SplashManager.dismissSplash() call.
     */
    private static final Long DISMISS_SPLASH_INTERVAL = 12000L;

    private final int drawableId;

    public SplashDialog(Context context, int drawableId) {
        super(context, ResourceUtils.getStyleId(context, "g1_splash_style"));
        this.drawableId = drawableId;
        initView();
    }

    /**
     * requestFeature must run before setContentView, which is why initView runs inside the
     * constructor, ahead of any show().
     */
    private void initView() {
        //去除title
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 触摸非弹框的位置，弹框不会消失
        setCanceledOnTouchOutside(false);
        View rootView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_splash_dialog"), null);
        setContentView(rootView);
        ImageView imageView = rootView.findViewById(ResourceUtils.getResourceId(getContext(), "iv_splash"));
        // drawableId comes from the constructor and must name a drawable, since it is applied
        // straight to the iv_splash image view.
        imageView.setImageResource(drawableId);
        setTag(TAG);
        setDialogAndroidP();
    }

    /**
     * 设置全屏
     */
    private void setDialogAndroidP() {
        // Display cutout mode needs API 28 (P); older versions keep the layout given by the
        // g1_splash_style theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // SHORT_EDGES, together with FLAG_LAYOUT_NO_LIMITS, lets the splash image extend into
            // the cutout area and past the usual window bounds.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // The back key is consumed here, so pressing it never closes the splash; every other key
        // passes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void show() {
        super.show();
        // 12s之后如果splash还在显示，那么强制dismiss
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashManager.getInstance().dismissSplash();
            }
        }, DISMISS_SPLASH_INTERVAL);
    }

}
