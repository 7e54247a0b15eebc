/*
 * Runs an age-rating flow. If the activity is valid, the flow tracks the UI show, then asks the
 * user to pick an age band. The choice leads either to an under-age notice, a parent-agreement
 * prompt, or straight acceptance. Results reach the AgeClassificationCallback only from those
 * later steps, as satifyRequiredAge or underRequiredAge. Each band choice and each parent decision
 * is logged as a "custom_age_classification" event.
 */
package com.lanrato.riversdk.global.view;

import android.app.Activity;
import android.widget.RadioGroup;

import com.lanrato.riversdk.age.AgeClassificationCallback;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.ui.AgeDialogHelper;
import com.lanrato.riversdk.util.ActivityUtil;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * <p>描述:年龄分级选择弹窗</p>
 */
public class AgeClassificationDialog {
    private Activity activity;
    private AgeClassificationCallback callback;

    public AgeClassificationDialog(Activity activity, AgeClassificationCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        // When the activity is not valid, nothing is shown or tracked and the callback is never
        // invoked.
        if (ActivityUtil.isActivityValid(activity)) {
            RiverDataMonitor.getInstance().trackUIShow(AgeClassificationDialog.this);
            showAgeSelection(activity);
        }
    }

    private void showAgeSelection(Activity activity) {
        AgeDialogHelper.Companion.showAgeSelectionDialog(activity, new Function1<RadioGroup, Unit>() {
            @Override
            public Unit invoke(RadioGroup radioGroup) {
                // Radio button ids are resolved by resource name at run time and compared with the
                // checked id.
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                String requiredAge;
                if (checkedRadioButtonId == ResourceUtils.getResourceId(activity, "rb_under_age")) {
                    // The follow-up dialog opens first and the band event is tracked afterwards;
                    // the callback result arrives later from that dialog, not from here.
                    showUnderAgeDialog(activity, callback);
                    requiredAge = "under_required_age";
                } else if (checkedRadioButtonId == ResourceUtils.getResourceId(activity, "rb_between_age")) {
                    showParentAgreementDialog(activity, callback);
                    requiredAge = "need_parent_agreement_age";
                } else {
                    // An unmatched id, such as -1 when nothing is checked, is still tracked as
                    // "adult_age" but does not reach satifyRequiredAge, so the callback gets no
                    // result.
                    if (checkedRadioButtonId == ResourceUtils.getResourceId(activity, "rb_above_age")) {
                        callback.satifyRequiredAge();
                    }
                    requiredAge = "adult_age";
                }
                // One band event is logged per selection, with an empty extra map, separate from
                // any later parent-agreement event.
                RiverDataMonitor.getInstance().trackEvent("custom_age_classification", requiredAge, new HashMap<String, String>());
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * 弹出样式同 parent agreement
     *
     * @param activity
     */
    private void showParentAgreementDialog(Activity activity, AgeClassificationCallback callback) {
        // Confirm means parent consent and passes the user; cancel means refusal and reports under
        // age. Each path logs its own event before calling the callback.
        AgeDialogHelper.Companion.showParentAgreementDialog(activity, new AgeDialogHelper.OnConfirmListener() {
            @Override
            public void onConfirm() {
                RiverDataMonitor.getInstance().trackEvent("custom_age_classification", "with_parent_agreement", new HashMap<String, String>());
                callback.satifyRequiredAge();
            }
        }, new AgeDialogHelper.OnCancelListener() {
            @Override
            public void onCancel() {
                RiverDataMonitor.getInstance().trackEvent("custom_age_classification", "without_parent_agreement", new HashMap<String, String>());
                callback.underRequiredAge();
            }
        });
    }

    /**
     * 弹出样式同 under age
     *
     * @param activity
     */
    private void showUnderAgeDialog(Activity activity, AgeClassificationCallback callback) {
        // The under-age notice has only a confirm action, which reports under age; no extra event
        // is tracked on this path.
        AgeDialogHelper.Companion.showUnderAgeDialog(activity, new AgeDialogHelper.OnConfirmListener() {
            @Override
            public void onConfirm() {
                callback.underRequiredAge();
            }
        });
    }
}
