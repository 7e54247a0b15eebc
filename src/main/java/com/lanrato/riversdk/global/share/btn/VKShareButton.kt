/*
 * Supplies the VK-specific parts of a BaseShareButton: a display name and an icon, both looked up
 * by resource name at runtime through ResourceUtils with the button's context, plus
 * SocialType.VK_TYPE as the share target.
 */
package com.lanrato.riversdk.global.share.btn

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.sharemodel.ShareParams

class VKShareButton(
    activity: Activity,
    shareParams: ShareParams,
    shareCallback: SDKCallback
) : BaseShareButton(activity, shareParams, shareCallback) {

    override fun getShareAppName(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_share_type_vk")
    }

    override fun geShareAppIconResId(): Int {
        return ResourceUtils.getDrawableId(context, "g1_sdk_vk_share_icon")
    }

    override fun getShareType(): SocialType {
        return SocialType.VK_TYPE
    }

}
