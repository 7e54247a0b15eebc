package com.lanrato.riversdk.core.view

import android.app.Activity
import android.app.Dialog

/**
 * A small modal loading dialog with the dotted spinner, shown while a purchase check runs.
 */
class DotLoadingDialog(private val activity: Activity) {
    private val dialog = Dialog(activity).apply {
        setContentView(DotLoadingView(activity))
        setCancelable(false)
    }

    fun showDialog() {
        if (!activity.isFinishing && !dialog.isShowing) {
            dialog.show()
        }
    }

    fun hideDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
