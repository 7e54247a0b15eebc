/*
 * The spinner colour is read once, in init, from the shared companion value. setThemeColor
 * therefore affects only dialogs built afterwards, and until it is called spinners are dark gray.
 */
package com.lanrato.riversdk.core.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.ProgressBar
import android.content.res.ColorStateList

/**
 * The SDK's waiting dialog; its spinner takes the theme colour.
 */
class SDKProgressDialog(context: Context) : Dialog(context) {
    init {
        val bar = ProgressBar(context)
        bar.indeterminateTintList = ColorStateList.valueOf(themeColor)
        setContentView(bar)
        setCancelable(false)
    }

    companion object {
        @JvmStatic
        var themeColor: Int = Color.DKGRAY
            private set

        @JvmStatic
        fun setThemeColor(color: Int) {
            themeColor = color
        }
    }
}
