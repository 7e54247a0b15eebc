/*
 * Translates Google Play purchase errors into localized messages. handleError splits extra's "msg"
 * into source, code and text, then tries three checks in order. First, code 6 whose text contains
 * "data is null" also switches the dialog to the permission type with an activate button. Second,
 * the 10050 to 10999 range maps to the generic purchase error. Last comes the ERROR_MESSAGE_KEYS
 * table; each hit rewrites "msg" as "[source][code]text". Messages that cannot be split go
 * straight to the dialog text, and unknown codes leave everything unchanged.
 */
package com.lanrato.riversdk.purchaseerror;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.pattern.PatternMatcher;
import com.lanrato.riversdk.util.StringUtils;

import java.util.List;
import java.util.Map;

public class GooglePlayErrorHandler implements PurchaseErrorHandler {
    public static final String GP_PACKAGE_NAME = "com.android.vending";
    /**
     * The table covers -3 to -1, 1 to 8, and 12. Codes such as 0, 9, 10 and 11 have no entry, so
     * their messages stay as they were.
     */
    public static SparseArray<String> ERROR_MESSAGE_KEYS;
    private Context appContext;

    // error code -> message resource key
    static {
        ERROR_MESSAGE_KEYS = new SparseArray<String>(16);
        ERROR_MESSAGE_KEYS.put(-3, "r1_gp_service_disconnect");
        ERROR_MESSAGE_KEYS.put(-2, "r1_gp_feature_not_supported");
        ERROR_MESSAGE_KEYS.put(-1, "r1_gp_service_disconnect");
        ERROR_MESSAGE_KEYS.put(1, "r1_gp_user_canceled");
        ERROR_MESSAGE_KEYS.put(2, "r1_gp_service_disconnect");
        ERROR_MESSAGE_KEYS.put(3, "r1_gp_service_unavailable");
        ERROR_MESSAGE_KEYS.put(4, "r1_gp_item_unavailable");
        ERROR_MESSAGE_KEYS.put(12, "r1_gp_service_disconnect");
        ERROR_MESSAGE_KEYS.put(5, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(6, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(7, "r1_gp_item_already_owned");
        ERROR_MESSAGE_KEYS.put(8, "r1_gp_item_not_owned");
    }

    public GooglePlayErrorHandler(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void handleError(PurchaseErrorTipDialog.DialogParams dialogParams, int stageStatusCode, Map<String, String> extra) {
        String originalMsg = extra.get("msg");
        List<String> codes = PatternMatcher.splitMessage(originalMsg);
        if (null == codes) {
            dialogParams.text = originalMsg;
            return;
        }

        String source = codes.get(0);
        String code = codes.get(1);
        String gpErrorMsg = codes.get(2);
        // -127 marks a failed parse and stops the method before any rewrite.
        int relErrorCode = -127;
        try {
            relErrorCode = Integer.parseInt(code);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (relErrorCode == -127) {
            return;
        }

        // This check must run before the table lookup; the table maps 6 to the generic purchase
        // error and would otherwise return that first.
        if (relErrorCode == 6 && null != gpErrorMsg && gpErrorMsg.contains("data is null")) { //拿不到商品信息
            StringBuilder builder = new StringBuilder("[");
            builder.append(source).append("][").append(relErrorCode).append("]")
                    .append(ResourceUtils.getString(appContext, "r1_gp_store_lack_of_perm"));
            extra.put("msg", builder.toString());
            dialogParams.type = PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM;
            dialogParams.buttonText = ResourceUtils.getString(appContext, "r1_goto_activate");
            return;
        }

        // Range hits skip the empty-string fallback and use the resource text as returned. For
        // example, 10500 gives "[source][10500]" plus the generic purchase error string.
        if (isVendingRangeError(relErrorCode)) {
            extra.put("msg", "[" + source + "][" + relErrorCode + "]" + ResourceUtils.getString(appContext, "r1_gp_purchase_error"));
            return;
        }

        String errorKey = ERROR_MESSAGE_KEYS.get(relErrorCode);
        if (StringUtils.isEmpty(errorKey)) {
            return;
        }

        String finalMessage = ResourceUtils.getString(appContext, errorKey);
        if (TextUtils.isEmpty(finalMessage)) {
            finalMessage = gpErrorMsg;
        }
        extra.put("msg", "[" + source + "][" + relErrorCode + "]" + finalMessage);
    }

    private static boolean isVendingRangeError(int errorCode) {
        return (errorCode >= 10050 && errorCode <= 10999);
    }
}
