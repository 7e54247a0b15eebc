/*
 * Abstract strategy for privacy dialogs: subclasses report whether they are available and build a
 * BaseDialog from the given parameters.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity

import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.privacy.PrivacyDialogParams

abstract class PrivacyDialogProvider : ResourceStrategy() {
    abstract fun isAvailable(): Boolean
    abstract fun createDialog(activity: Activity, params: PrivacyDialogParams): BaseDialog
}
