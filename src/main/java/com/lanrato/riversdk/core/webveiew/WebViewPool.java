package com.lanrato.riversdk.core.webveiew;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the SDK's web views. A view asked for with a tag and withCache is kept under that tag
 * and handed out again (moved to the new activity), so its page stays loaded; any other is new and
 * destroyed when released.
 */
public class WebViewPool {
    private static final WebViewPool INSTANCE = new WebViewPool();
    private final Map<String, SDKWebView> kept = new HashMap<>();

    public static WebViewPool getInstance() {
        return INSTANCE;
    }

    public SDKWebView obtain(Context context, String tag, Boolean withCache) {
        boolean keep = Boolean.TRUE.equals(withCache) && !TextUtils.isEmpty(tag);
        SDKWebView view = keep ? kept.get(tag) : null;
        if (view != null) {
            ((MutableContextWrapper) view.getContext()).setBaseContext(context);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
        view = new SDKWebView(new MutableContextWrapper(context));
        if (keep) {
            kept.put(tag, view);
        }
        return view;
    }

    /** The screen is gone: a kept view leaves it, another is destroyed. */
    public void release(SDKWebView view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (!kept.containsValue(view)) {
            view.destroy();
        } else {
            MutableContextWrapper wrapper = (MutableContextWrapper) view.getContext();
            wrapper.setBaseContext(wrapper.getApplicationContext());
        }
    }
}
