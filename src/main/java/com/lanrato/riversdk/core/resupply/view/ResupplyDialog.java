/*
 * Builds a confirm/cancel dialog for resupply prompts whose body is either a text string or a
 * caller-supplied View, configured by chained setters after construction. The content setters
 * reveal the content frame, and setClickListener stores the ResupplyListener and decides which
 * buttons and separators are shown. Confirm and cancel clicks dismiss first and then call the
 * listener. Back press reaches super and onCancel only while mIsCancelable is true, and
 * setCanceled sets that field together with the framework's cancel flags.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.util.StringUtils;
import com.lanrato.riversdk.listener.ResupplyListener;

public class ResupplyDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = "ResupplyDialog";

    private FrameLayout mFlContent;
    private TextView mTvContent;
    private TextView mTvConfirm;
    private TextView mTvCancel;
    private LinearLayout mLlBtn;
    private View vertical_split;
    private View horizontal_split;

    private Activity mActivity;
    // 默认支持手动关闭提示窗口
    private boolean mIsCancelable = true;

    /**
     * Stays null until setClickListener runs; every callback is null-checked, so without a
     * listener the buttons just dismiss.
     */
    private ResupplyListener mListener;

    /**
     * The activity is kept so the int overloads can resolve strings through its application
     * context.
     */
    public ResupplyDialog(final Activity activity) {
        super(activity);
        mActivity = activity;
        initView(activity);
    }

    private void initView(Activity activity) {
        LogHelper.e(TAG, "initView");
        // Outside touches are ignored at first even though mIsCancelable starts true; only
        // setCanceled(true) turns them on.
        setCanceledOnTouchOutside(false);
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_resupply_dialog"), null);
        setContentView(rootView);
        mFlContent = rootView.findViewById(ResourceUtils.getResourceId(activity, "fl_content"));
        mTvContent = rootView.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        mTvConfirm = rootView.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm"));
        mTvCancel = rootView.findViewById(ResourceUtils.getResourceId(activity, "tv_cancel"));
        mLlBtn = rootView.findViewById(ResourceUtils.getResourceId(activity, "ll_btn"));
        vertical_split = rootView.findViewById(ResourceUtils.getResourceId(activity, "vertical_split"));
        horizontal_split = rootView.findViewById(ResourceUtils.getResourceId(activity, "horizontal_split"));

        // Only the two text views get this listener; the button row ll_btn itself is not
        // clickable.
        mTvConfirm.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // When false, the press is swallowed and super never runs; when true, super closes the
        // dialog first and onCancel follows.
        if (mIsCancelable) {
            super.onBackPressed();
            if (null != mListener) {
                mListener.onCancel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        
        if (v.equals(mTvConfirm)) {
            // Dismissing before the callback means a listener that opens another dialog does so
            // after this one has closed.
            dismiss();
            if (null != mListener) {
                mListener.onConfirm();
            }
        } else if (v.equals(mTvCancel)) {
            dismiss();
            if (null != mListener) {
                mListener.onCancel();
            }
        }
    }

    /**
     * Keeps three flags in step: mIsCancelable for onBackPressed, outside-touch cancel, and the
     * framework's cancelable flag.
     */
    public ResupplyDialog setCanceled(boolean flag) {
        LogHelper.e(TAG, "setCanceled flag=" + flag);
        mIsCancelable = flag;
        setCanceledOnTouchOutside(flag);
        setCancelable(flag);
        return this;
    }

    /**
     * 设置文本内容
     */
    public ResupplyDialog setContent(String content) {
        LogHelper.e(TAG, "setContent content=" + content);
        // Empty content returns before any visibility change, which is also what happens when
        // setContent(int) fails to resolve its id.
        if (StringUtils.isEmpty(content)) {
            return this;
        }
        if (null != mFlContent) {
            mFlContent.setVisibility(View.VISIBLE);
        }
        if (null != mTvContent) {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(content);
        }
        return this;
    }

    public ResupplyDialog setContent(int contentResId) {
        LogHelper.d(TAG, "setContent resId = " + contentResId);
        String content = null;
        try {
            // A bad resource id throws here; the exception is logged, content stays null, and the
            // string overload ignores it.
            content = mActivity.getApplicationContext().getString(contentResId);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG, "setContent error = " + e.getMessage());
        }
        return setContent(content);
    }

    /**
     * 设置本地View
     */
    public ResupplyDialog setContent(View view) {
        // All three views must be non-null; the text view is hidden and the view is appended, so a
        // second call adds another child rather than replacing the first.
        if (null != view && null != mTvContent && null != mFlContent) {
            mFlContent.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(View.GONE);
            mFlContent.addView(view);
        }
        return this;
    }

    /**
     * 设置按钮及点击监听
     *
     * @param confirmText 确认按钮文字，若为空则不显示
     * @param cancelText  取消按钮文字，若为空则不显示
     * @param listener    按钮点击监听
     */
    public ResupplyDialog setClickListener(String confirmText, String cancelText, ResupplyListener listener) {
        // The listener is replaced even when both texts are empty; for example ("OK", null, l)
        // shows only confirm, leaving the row and horizontal split visible and the vertical split
        // gone.
        mListener = listener;
        boolean isConfirmShow = false;
        boolean isCancelShow = false;
        if (StringUtils.isNotEmpty(confirmText)) {
            mTvConfirm.setVisibility(View.VISIBLE);
            mTvConfirm.setText(confirmText);
            isConfirmShow = true;
        } else {
            mTvConfirm.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(cancelText)) {
            mTvCancel.setVisibility(View.VISIBLE);
            mTvCancel.setText(cancelText);
            isCancelShow = true;
        } else {
            mTvCancel.setVisibility(View.GONE);
        }

        changeSplitStatus(isConfirmShow, isCancelShow);

        return this;
    }


    /**
     * 设置按钮及点击监听
     *
     * @param confirmResId 确认按钮文字资源，若为-1则不显示
     * @param cancelResId  取消按钮文字资源，若为-1则不显示
     * @param listener     按钮点击监听
     */
    public ResupplyDialog setClickListener(int confirmResId, int cancelResId, ResupplyListener listener) {
        LogHelper.d(TAG, "setClickListener confirmTextResId = " + confirmResId);
        LogHelper.d(TAG, "setClickListener cancelTextResId = " + cancelResId);
        String confirmText = null;
        String cancelText = null;
        // -1 means hide; an id that fails to resolve also leaves the text null, so that button is
        // hidden too.
        if (confirmResId != -1) {
            try {
                confirmText = mActivity.getApplicationContext().getString(confirmResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener confirmTextResId error = " + e.getMessage());
            }
        }
        if (cancelResId != -1) {
            try {
                cancelText = mActivity.getApplicationContext().getString(cancelResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener cancelTextResId error = " + e.getMessage());
            }
        }
        return setClickListener(confirmText, cancelText, listener);
    }

    /**
     * 根据 cancel 和 confirm 的显示情况来控制分隔线的状态，
     * 如果两个都没显示则水平分隔线、按钮区域和垂直分隔线都不用显示
     */
    private void changeSplitStatus(boolean isConfirmShow, boolean isCancelShow) {
        // Both split views must exist, otherwise nothing changes, not even mLlBtn; for example
        // (false, false) hides the horizontal split, the row and the vertical split.
        if (horizontal_split != null && vertical_split != null) {
            if (isConfirmShow || isCancelShow) {
                horizontal_split.setVisibility(View.VISIBLE);
                mLlBtn.setVisibility(View.VISIBLE);
            } else {
                horizontal_split.setVisibility(View.GONE);
                mLlBtn.setVisibility(View.GONE);
            }
            if (isConfirmShow && isCancelShow) {
                vertical_split.setVisibility(View.VISIBLE);
            } else {
                vertical_split.setVisibility(View.GONE);
            }
        }
    }

}
