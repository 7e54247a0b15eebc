/*
 * Supplies the deeplink popup's web content view, reusing the generic global popup view but
 * sending its page status to a manager-held listener.
 */
package com.lanrato.riversdk.global.popup.deeplink_popup

import android.app.Activity

import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.global.popup.GlobalPopupWebContentView
import com.lanrato.riversdk.annotation.KeepAnnotation
import com.lanrato.riversdk.v2.OnPopupPageStatusListener

@KeepAnnotation
class GlobalDPPopupWebContentView(activity: Activity, bundle: DataBundle): GlobalPopupWebContentView(activity, bundle) {
    /**
     * 用于监听每个页面的状态
     */
    override fun getOnPopupPageStatusListener(): OnPopupPageStatusListener {
        // Every instance returns this same listener, so status from all deeplink popup pages
        // reaches one place.
        return GlobalDeeplinkPopupMgr.STATUS_LISTENER
    }
}
