/*
 * Replaces a purchase error message with a localized string chosen by its numeric code.
 * handleError splits extra's "msg" through PatternMatcher.splitMessage into source, code and text.
 * It then finds a resource key in ERROR_MESSAGE_KEYS, or through the 11000 to 11999 range,
 * resolves it with ResourceUtils, and writes "[source][code]text" back into extra. If the message
 * cannot be split, the raw text goes to the dialog instead; if the code is unknown or unparsable,
 * nothing changes. PurchaseErrorCodes holds the numbers the table is built from.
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

public class GenericPurchaseErrorHandler implements PurchaseErrorHandler {
    /**
     * Sentinel for "no usable code": a parse failure leaves this value and handleError returns
     * early. A message that literally carries -127 is therefore also left as it is.
     */
    private static final int DEFAULT_ERROR_CODE = -127;
    /**
     * Maps codes to resource names. Many codes share the generic "r1_gp_purchase_error" key, and
     * 1007 and 1009 share the disconnect key.
     */
    public static SparseArray<String> ERROR_MESSAGE_KEYS;
    private Context appContext;

    static {
        // 16 is only the initial capacity; SparseArray grows to hold the 24 distinct codes put
        // below.
        ERROR_MESSAGE_KEYS = new SparseArray<String>(16);
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.USER_CANCELED, "r1_gp_user_canceled");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.NETWORK_ERROR, "r1_network_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.SERVICE_UNAVAILABLE, "r1_gp_service_unavailable");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.ITEM_UNAVAILABLE, "r1_gp_item_unavailable");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.DEVELOPER_ERROR, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.BILLING_ERROR, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.ERROR_CODE_9, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.ITEM_ALREADY_OWNED, "r1_gp_item_already_owned");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.ITEM_NOT_OWNED, "r1_gp_item_not_owned");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.ERROR_CODE_10, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.ERROR_CODE_11, "r1_gp_purchase_error");

        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.SERVICE_ERROR_1007, "r1_gp_service_disconnect");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.SERVICE_ERROR_1009, "r1_gp_service_disconnect");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.SERVICE_ERROR_1001, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.SERVICE_ERROR_1002, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.SERVICE_ERROR_1003, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.SERVICE_ERROR_1004, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.SERVICE_ERROR_1005, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.SERVICE_ERROR_1006, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.SERVICE_ERROR_1008, "r1_gp_purchase_error");

        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.ERROR_CODE_12, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.ERROR_CODE_13, "r1_gp_purchase_error");
        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.ERROR_CODE_14, "r1_gp_purchase_error");

        ERROR_MESSAGE_KEYS.put(PurchaseErrorCodes.GENERIC_ERROR, "r1_gp_purchase_error");
    }

    public GenericPurchaseErrorHandler(Context context) {
        // Keeps the application context so the handler does not hold on to a shorter-lived context
        // such as an activity.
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

        // Whenever the split result is non-null, it is expected to hold at least three parts, in
        // the order source, code, text.
        String source = codes.get(0);
        String code = codes.get(1);
        String errorMsg = codes.get(2);
        int relErrorCode = DEFAULT_ERROR_CODE;
        try {
            relErrorCode = Integer.parseInt(code);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (relErrorCode == DEFAULT_ERROR_CODE) {
            return;
        }

        String errorKey = null;
        if (relErrorCode == PurchaseErrorCodes.USER_CANCELED) {
            errorKey = "r1_gp_user_canceled";
        } else {
            errorKey = ERROR_MESSAGE_KEYS.get(relErrorCode);
        }

        // Codes missing from the table but within 11000 to 11999 fall back to the generic purchase
        // error key. For example, 11500 resolves to "r1_gp_purchase_error", while 20000 leaves
        // errorKey empty and the method returns with "msg" unchanged.
        if (StringUtils.isEmpty(errorKey) && isNetworkRangeError(relErrorCode)) {
            errorKey = "r1_gp_purchase_error";
        }

        if (StringUtils.isEmpty(errorKey)) {
            return;
        }

        String finalMessage = ResourceUtils.getString(appContext, errorKey);
        // An empty resource lookup falls back to the text part taken from the split message.
        if (TextUtils.isEmpty(finalMessage)) {
            finalMessage = errorMsg;
        }
        // For example, source "GP" and code 7 give "[GP][7]" followed by the resolved
        // item-already-owned string.
        extra.put("msg", "[" + source + "][" + relErrorCode + "]" + finalMessage);
    }

    private boolean isNetworkRangeError(int errorCode) {
        // Together the two ranges cover 11000 through 11999 inclusive.
        return (errorCode >= 11000 && errorCode <= 11006) || (errorCode >= 11007 && errorCode <= 11999);
    }

    public static final class PurchaseErrorCodes {
        /**
         * The private constructor keeps this a constant holder that cannot be instantiated.
         */
        private PurchaseErrorCodes() {

        }

        public static final int UNKNOWN_ERROR = -100;

        public static final int SUCCESS = 0;

        public static final int USER_CANCELED = 1;

        public static final int NETWORK_ERROR = 2;

        public static final int SERVICE_UNAVAILABLE = 3;

        public static final int ITEM_UNAVAILABLE = 4;

        public static final int DEVELOPER_ERROR = 5;

        public static final int BILLING_ERROR = 6;

        public static final int ITEM_ALREADY_OWNED = 7;

        public static final int ITEM_NOT_OWNED = 8;

        public static final int ERROR_CODE_9 = 9;

        public static final int ERROR_CODE_10 = 10;

        public static final int ERROR_CODE_11 = 11;

        public static final int ERROR_CODE_12 = 12;

        public static final int ERROR_CODE_13 = 13;

        public static final int ERROR_CODE_14 = 14;

        public static final int SERVICE_ERROR_1001 = 1001;
        public static final int SERVICE_ERROR_1002 = 1002;
        public static final int SERVICE_ERROR_1003 = 1003;
        public static final int SERVICE_ERROR_1004 = 1004;
        public static final int SERVICE_ERROR_1005 = 1005;
        public static final int SERVICE_ERROR_1006 = 1006;
        public static final int SERVICE_ERROR_1007 = 1007;
        public static final int SERVICE_ERROR_1008 = 1008;
        public static final int SERVICE_ERROR_1009 = 1009;

        public static final int GENERIC_ERROR = 99999;
    }
}
