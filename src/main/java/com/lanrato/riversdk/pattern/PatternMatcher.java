package com.lanrato.riversdk.pattern;

import android.app.Activity;
import android.util.Pair;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the "[code]message" form of purchase failures and hands them to the game.
 */
public class PatternMatcher {
    private static final Pattern CODE = Pattern.compile("^\\[(-?\\d+)\\](.*)$", Pattern.DOTALL);
    private static final Pattern SOURCE_CODE = Pattern.compile("^([^\\[]*)\\[(-?\\d+)\\](.*)$", Pattern.DOTALL);
    private static volatile boolean billingErrorDialogHidden;

    /**
     * "[10005]text" gives ("10005", "text"); text without a leading code gives null.
     */
    public static Pair<String, String> matchCode(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = CODE.matcher(text);
        return m.matches() ? new Pair<>(m.group(1), m.group(2)) : null;
    }

    /**
     * "source[code]message" gives [source, code, message]; text without a code gives null.
     */
    public static List<String> splitMessage(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = SOURCE_CODE.matcher(text);
        return m.matches() ? Arrays.asList(m.group(1), m.group(2), m.group(3)) : null;
    }

    public static void setBillingErrorDialogHidden(boolean hidden) {
        billingErrorDialogHidden = hidden;
    }

    public static boolean isBillingErrorDialogHidden() {
        return billingErrorDialogHidden;
    }

    /**
     * Answers the game with the status and the message (the code prefix is kept in "msg" and, when
     * present, also given as "code").
     */
    public static void showPurchaseError(Activity activity, int themeColorRes, PurchaseInfo purchaseInfo, int status, String msg, SDKCallback callback) {
        if (callback == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        Pair<String, String> code = matchCode(msg);
        if (code != null) {
            map.put("code", code.first);
        }
        callback.onResult(status, map);
    }

    /**
     * The purchase listener registered while a purchase runs: a failure goes through
     * showPurchaseError, a success straight to the callback.
     */
    public static SDKCallback createPurchaseListener(final Activity activity, final PurchaseInfo purchaseInfo, final int themeColorRes, final SDKCallback callback) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> param) {
                if (code == 1) {
                    callback.onResult(code, param);
                } else {
                    showPurchaseError(activity, themeColorRes, purchaseInfo, code, param == null ? "" : param.get("msg"), callback);
                }
            }
        };
    }
}
