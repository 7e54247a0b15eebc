/*
 * Shows a modal, dimmed error tip for purchase failures, built either through the static
 * showDialog with a DialogParams bundle or by a constructor followed by the chained setters and
 * show(). Both constructors store the context, theme color and type before calling initView, which
 * inflates the layout by resource name, binds the views and uses the Type to decide whether the
 * setting and arrow icons appear. The setters only work after construction, because they write
 * into views that initView bound. Clicks on the close icon or the button container are reported to
 * RiverDataMonitor and dismiss the dialog; for GOOGLE_LACK_PERM on one manufacturer, the container
 * first launches a store app.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.theme.ViewThemer;
import com.lanrato.riversdk.util.AppMarketLauncher;
import com.lanrato.riversdk.util.TimeUtils;

public class PurchaseErrorTipDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Selects the dialog variant: GOOGLE_LACK_PERM shows the setting and arrow icons and can
     * launch a store app from the button, while GENGERAL shows neither and the button only
     * dismisses.
     */
    public enum Type {
        GENGERAL,
        GOOGLE_LACK_PERM
    }

    /**
     * Holder read only by showDialog; type defaults to GENGERAL, and a null or empty string leaves
     * the layout's own text in place because each setter skips it.
     */
    public static class DialogParams {
        public String title;
        public String text;
        public String buttonText;
        public int themeColor;
        public Type type = Type.GENGERAL;
    }

    protected TextView tvContent;
    protected TextView tvTitle;
    protected TextView tvCommit;
    protected LinearLayout llBtnContainer;
    protected ImageView ivClose;
    protected ImageView ivSetting;
    protected ImageView ivArrow;
    protected Context mContext;
    protected int mThemeColor;
    /**
     * Defaults to GENGERAL for the two-argument constructor, and it must be set before initView
     * runs because icon visibility is decided there and never revisited.
     */
    protected Type mType = Type.GENGERAL;

    /**
     * Nothing is shown when TimeUtils.isValidActivity rejects the activity; p must be non-null
     * because its fields are read directly.
     */
    public static void showDialog(Activity activity, DialogParams p) {
        if (TimeUtils.isValidActivity(activity)) {
            new PurchaseErrorTipDialog(activity, p.themeColor, p.type)
                    .setButtonText(p.buttonText)
                    .setTitle(p.title)
                    .setText(p.text)
                    .show();
        }
    }

    public PurchaseErrorTipDialog(Context context, int themeColor) {
        super(context);
        mContext = context;
        mThemeColor = themeColor;
        // Touching outside never closes this dialog, so closing depends on the close icon or the
        // button container.
        setCanceledOnTouchOutside(false);
        initView();
    }

    public PurchaseErrorTipDialog(Context context, int themeColor, Type type) {
        super(context);
        mContext = context;
        mThemeColor = themeColor;
        mType = type;
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Depends on mContext, mThemeColor and mType, which is why both constructors assign them
     * before calling it.
     */
    protected void initView() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // A dimAmount of 0.5 together with FLAG_DIM_BEHIND darkens the window behind the dialog to
        // half brightness.
        attributes.dimAmount = 0.5f;
        getWindow().setAttributes(attributes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_purchase_error_tip_dialog"), null);
        setContentView(contentView);

        tvContent = contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvTitle = contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_title"));
        // tvCommit is bound to tv_btn only for its text; clicks are received by ll_btn_container,
        // not by this text view.
        tvCommit = contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_btn"));
        ivClose = contentView.findViewById(ResourceUtils.getResourceId(mContext, "iv_close_btn"));
        ivSetting = contentView.findViewById(ResourceUtils.getResourceId(mContext, "iv_setting"));
        llBtnContainer = contentView.findViewById(ResourceUtils.getResourceId(mContext, "ll_btn_container"));
        ivArrow = contentView.findViewById(ResourceUtils.getResourceId(mContext, "iv_arrow"));

        // Only these two views get this listener, and onClick compares the clicked view against
        // exactly them.
        ivClose.setOnClickListener(this);
        llBtnContainer.setOnClickListener(this);

        ViewThemer.INSTANCE.applyThemeColor(llBtnContainer, mThemeColor);

        if (mType == Type.GOOGLE_LACK_PERM) {
            ivSetting.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            ivSetting.setVisibility(View.GONE);
            ivArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each click is reported before it is handled, including clicks that only dismiss.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        
        if (view.equals(ivClose)) {
            dismiss();
        } else if (view.equals(llBtnContainer)) {
            if (mType == Type.GOOGLE_LACK_PERM) {
                // The manufacturer check is an exact, case-sensitive string match, so on any other
                // device this branch only dismisses, as does GENGERAL.
                if ("Xiaomi".equals(Build.MANUFACTURER)) {
                    AppMarketLauncher.launch(mContext, "com.android.vending");
                }
            }
            dismiss();                    
        }
    }

    /**
     * A null or empty argument keeps the layout's default text; each setter returns this so
     * showDialog can chain them.
     */
    public PurchaseErrorTipDialog setButtonText(String btnText) {
        if (!TextUtils.isEmpty(btnText)) {
            tvCommit.setText(btnText);
        }
        return this;
    }

    public PurchaseErrorTipDialog setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            tvContent.setText(text);
        }
        return this;
    }

    public PurchaseErrorTipDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        return this;
    }

}
