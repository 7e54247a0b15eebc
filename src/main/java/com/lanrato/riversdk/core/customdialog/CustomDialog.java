/*
 * Builds a vertical layout in code from DialogParams: an optional title, optional content text,
 * then the confirm and cancel buttons, each added only when its params are present. The open-link
 * action is set after construction and read at click time, so it only needs to be set before a
 * button is tapped.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * A dialog with a title, a text and up to two buttons, as its DialogParams say. A button whose
 * action is "openWebview" opens its link through the OpenLinkAction; every button closes the
 * dialog.
 */
public class CustomDialog extends BaseDialog {
    /**
     * Compared with equals against BtnParams.getAction(); any other action, or none, only closes
     * the dialog.
     */
    public static final String ACTION_OPEN_WEBVIEW = "openWebview";
    private final DialogParams params;
    private OpenLinkAction openLinkAction;

    public interface OpenLinkAction {
        void openLink(Activity activity, String url, boolean useBrowser);
    }

    public CustomDialog(Activity activity, DialogParams params) {
        super(activity);
        this.params = params;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // A missing title or content adds no view, so a dialog with only buttons works; params
        // itself must not be null.
        if (params.getTitleParams() != null) {
            TextView title = new TextView(activity);
            title.setText(params.getTitleParams().getText());
            root.addView(title);
        }
        if (params.getContentParams() != null) {
            TextView content = new TextView(activity);
            content.setText(params.getContentParams().getText());
            root.addView(content);
        }
        // Confirm is added before cancel, so it sits above it in the vertical layout.
        addButton(root, params.getConfirmBtnParams());
        addButton(root, params.getCancelBtnParams());
        setContentView(root);
    }

    private void addButton(LinearLayout root, final BtnParams btnParams) {
        if (btnParams == null) {
            return;
        }
        Button button = new Button(mActivity);
        button.setText(btnParams.getText());
        button.setOnClickListener(v -> {
            // The link opens only when the action matches, the link is non-empty and an
            // OpenLinkAction was set; the link is opened with useBrowser set to false.
            if (ACTION_OPEN_WEBVIEW.equals(btnParams.getAction()) && !TextUtils.isEmpty(btnParams.getLink())
                    && openLinkAction != null) {
                openLinkAction.openLink(mActivity, btnParams.getLink(), false);
            }
            // The dialog closes whether or not a link was opened.
            dismiss();
        });
        root.addView(button);
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public CustomDialog setOpenLinkAction(OpenLinkAction openLinkAction) {
        this.openLinkAction = openLinkAction;
        return this;
    }
}
