/*
 * Shows a non-cancelable dialog whose only content is an empty View, with the window set to match
 * the parent and the decor view made padding-free and transparent; each click on that View is
 * passed to the callback along with the dialog itself.
 */
package com.lanrato.riversdk.global.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import com.lanrato.riversdk.dialog.DialogTouchListener

class TransFullScreenDialog(context: Context, callback: DialogTouchListener?) :
    Dialog(context) {
    private val container: View
    private fun setWindowFullScreen() {
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }

    init {
        container = View(context)
        setContentView(container)
        setWindowFullScreen()
        setCancelable(false)
        container.setOnClickListener {
            callback?.onTouch(this@TransFullScreenDialog)
        }
    }
}
