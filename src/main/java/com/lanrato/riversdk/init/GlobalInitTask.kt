package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.task.JobTask

/**
 * An init task of the global SDK: it knows the app context and the SDK API it starts.
 */
abstract class GlobalInitTask(
    name: String,
    context: Context,
    private val sdkApi: GlobalSDKApi,
    priority: Int,
    waitForEnd: Boolean
) : JobTask(name, priority, waitForEnd) {
    private val appContext: Context = context.applicationContext

    fun getContext(): Context = appContext

    fun getSdkApi(): GlobalSDKApi = sdkApi
}
