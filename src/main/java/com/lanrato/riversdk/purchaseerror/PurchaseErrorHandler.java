package com.lanrato.riversdk.purchaseerror;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

/**
 * A store's reading of a purchase failure: rewrites extra's "msg" into the user's words and sets
 * the dialog's text, type and button.
 */
public interface PurchaseErrorHandler {
    void handleError(PurchaseErrorTipDialog.DialogParams dialogParams, int stageStatusCode, Map<String, String> extra);
}
