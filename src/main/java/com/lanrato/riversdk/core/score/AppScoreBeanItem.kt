/*
 * Holds one app-score entry and gives meaning to its string codes: popupType picks a built-in SDK
 * dialog, an app store dialog or an external link, and the companion constants name the codes for
 * popupType, badType, goodType and goodInApp.
 */
package com.lanrato.riversdk.core.score

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * Only isSetEventValue has a default (false), so every other field must be passed explicitly, even
 * when it is null.
 */
data class AppScoreBeanItem(
        val popupType:String?,
        val scoreAwardUrl:String?,
        val badType:String?,
        val badUrl:String?,
        val badWord:List<String>?,
        val eventName:String?,
        val eventNameCN:String?,
        val eventValue:String?,
        val goodInApp:String?,
        val goodScore:String?,
        val goodType:String?,
        val goodUrl:String?,
        val isSetEventValue:Boolean = false,
        val showInfo:ShowInfo?,
        val tcaActionId:String?,
        val actionCreateId:String?,
        val uiConfig:UiConfig?
) : BaseEntityInterface {
    fun isPopupTypeSdk():Boolean{
        // Null-safe equality means a null or unlisted popupType makes all three isPopupType checks
        // return false.
        return popupType == POPUP_TYPE_SDK
    }

    fun isPopupTypeStore():Boolean{
        return popupType == POPUP_TYPE_STORE
    }

    fun isPopupTypeWeb():Boolean{
        return popupType == POPUP_TYPE_WEB
    }

    /**
     *   popupType（弹窗类型）： 1：sdk调用内置弹窗   2:应用商店弹窗 3外部应用链接
     */
    companion object{

        /**
         * The codes are compared as exact strings, so a value such as "01" or " 1" matches no
         * constant.
         */
        const val POPUP_TYPE_SDK = "1"
        const val POPUP_TYPE_STORE= "2"
        const val POPUP_TYPE_WEB= "3"

        /**
         * badType: 弹框类型 1：显示反馈弹框 2：调用SDK的外部链接
         */
        const val BAD_TYPE_FEED_BACK_DIALOG = "1"
        const val BAD_TYPE_USE_LINK = "2"

        /**
         * goodType：显示好评弹框(调用系统商店内评组件)
         */
        const val GOOD_TYPE_STORE = "1"

        /**
         *goodType: 直接使用外部链接
         */
        const val GOOD_TYPE_LINK = "2"


        /**
         * goodInApp： 是否使用应用内评分 1 是 2 否
         */
        const val GOOD_IN_APP_YES = "1"
        const val GOOD_IN_APP_NO = "2"
    }

}
