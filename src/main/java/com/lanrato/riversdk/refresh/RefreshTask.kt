package com.lanrato.riversdk.refresh

import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.init.RemoteConfigTask
import com.lanrato.riversdk.task.JobTask

/**
 * Refreshes the River SDK's settings: asks the server for them again (as at start).
 */
class RefreshTask(name: String) : JobTask(name) {
    override fun execute() {
        val context = RiverSDKApplicationProxy.getContext() ?: return
        RemoteConfigTask(context).execute()
    }
}
