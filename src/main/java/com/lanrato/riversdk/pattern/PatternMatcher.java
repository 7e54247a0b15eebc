package com.lanrato.riversdk.pattern;

import android.app.Activity;
import android.util.Pair;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.purchaseerror.GenericPurchaseErrorHandler;
import com.lanrato.riversdk.purchaseerror.GooglePlayErrorHandler;
import com.lanrato.riversdk.util.MainThreadDispatcher;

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
     * Shows the purchase error dialog (unless hidden) with the store's reading of the message, and
     * answers the game with the status and that message; "code" carries the code the message
     * started with.
     */
    public static void showPurchaseError(final Activity activity, int themeColorRes, PurchaseInfo purchaseInfo, int status, String msg, SDKCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        Pair<String, String> code = matchCode(msg);
        if (code != null) {
            map.put("code", code.first);
        }
        if (!billingErrorDialogHidden && activity != null) {
            final PurchaseErrorTipDialog.DialogParams params = new PurchaseErrorTipDialog.DialogParams();
            params.themeColor = themeColorRes;
            // Google Play's reading, or the other stores' one.
            if (purchaseInfo == null || purchaseInfo.getPlatform() == PlatformInfo.Platform.GOOGLEPLAY) {
                new GooglePlayErrorHandler(activity).handleError(params, status, map);
            } else {
                new GenericPurchaseErrorHandler(activity).handleError(params, status, map);
            }
            if (params.text == null) {
                params.text = map.get("msg");
            }
            MainThreadDispatcher.getInstance().runOnMainThread(() -> PurchaseErrorTipDialog.showDialog(activity, params));
        }
        if (callback != null) {
            callback.onResult(status, map);
        }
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
