package com.lanrato.riversdk.platform

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

/**
 * Screen checks for the login card: a large screen is a tablet-sized one (smallest width 600dp or
 * more, as Android's sw600dp resources).
 */
object LargeScreenChecker {
    private const val LARGE_SMALLEST_WIDTH_DP = 600

    fun isLargeScreen(context: Context): Boolean {
        return context.resources.configuration.smallestScreenWidthDp >= LARGE_SMALLEST_WIDTH_DP
    }

    fun isLandscape(activity: Activity): Boolean {
        return activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
}
