package com.lanrato.riversdk.theme

import android.graphics.PorterDuff
import android.view.View
import androidx.core.content.ContextCompat

/**
 * Tints a view's background with the game's theme colour (a colour resource id; -1 or 0 keeps the
 * layout's own colour).
 */
object ViewThemer {
    fun applyThemeColor(view: View?, colorRes: Int) {
        if (view == null || colorRes == -1 || colorRes == 0) {
            return
        }
        val color = ContextCompat.getColor(view.context, colorRes)
        view.background?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN) ?: view.setBackgroundColor(color)
    }
}
