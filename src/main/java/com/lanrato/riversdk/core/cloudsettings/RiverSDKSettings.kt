package com.lanrato.riversdk.core.cloudsettings

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * Description: 服务端返回SDK设置，所有字段都用String 对应后台的配置
 */
data class RiverSDKSettings (
    //*************** 登录流程相关
    /**是否允许关闭登录界面*/
    var allowCloseLoginView: String?,
    /** 是否显示登录界面关闭按钮 */
    var showSDKLoginCloseBtn: String?,
    /** 是否显示 logo */
    var showSDKLogo: String?,
    /** 是否显示付费失败弹窗 */
    var showBillingErrorDialog: String?,
    /** 是否开启升级 */
    var openSDKUpdate: String?,
    /** 是否展示公告 */
    var showNotificationDialog: String?,
    /**是否开启H5预请求*/
    var openWebPreload: String?,
    /**系统用户模式；1纯系统用户，2混登,3开启可切换，0默认系统用户*/
    var userMode: String?,
    /**服务器判定的 user language */
    var appLanguage: String?,
    /**支持的三方登录方式*/
    var thirdLoginList:List<String>?,
    /**支持的三方分享方式*/

    var thirdShareList:List<String>?,
    /**支持的手机区号列表*/
    var phoneAreaCodeList: List<String>?,
    /**展示sdk登录界面之前的渠道界面（包括SDK切换用户界面）
    1为FB，2为GG，3为line，4为LINE登录进SDK界面*/
    var showPreLoginView: String?,
    /**是否显示欢迎框*/
    var showWelcomeDialog: String?,
    /**玩点定价接口使用的productId*/
    var playPointsProductIds: String?,
    /**礼品码商品定价接口使用的productId*/
    var giftCardProductIds: String?,
    /**升级礼包定价接口使用的productId*/
    var levelupGiftProductIds: String?,
    /**预注册价格使用的productId*/
    var preRegisterProductId: String?,
    /**韩区年龄判断逻辑调用等级*/
    var koreaAgeLevel: String?,
    /**品牌顶级域名*/

    var brandTLD: String?,
    /**品牌二级域名*/
    var brandSLD: String?,
    /**用户中心标识*/
    var userCenterTag: String?,
    //用于webview事件上报的屏蔽与放行列表
    var reportEventBlockUrlPaths: String?, //屏蔽列表请求事件上报
    var reportEventAllowUrlPaths: String?, //放行列表只上报这个列表指定的地址请求事件

    // 收集PAY/PURCHASE事件
    var collectPPAction: String?,

    /**SDK加解密等级(1、2、3、4)*/
    var securityLevel: String?,
    /**GP商店支付模式，1：使用静默支付，0：不使用静默支付*/
    var purchaseMode: String?,
    /**Smart切换商品详情相关配置，是否启用内存缓存和文件缓存*/
    var openProductCache: String?, //格式：'{"isMemCacheOpen":1,"isFileCacheOpen":1}'
    /**内存缓存过期时长，单位：秒*/
    var productMemoCacheExpiredTime: String?,
    /**文件缓存过期时长，单位：秒*/
    var productFileCacheExpiredTime: String?,

    var sdkUseParamsEncrypt: String?,  //1使用接口加密，0不使用
    var sdkIAAConfig: String?,  //格式：'{"needCountryCheck":1}'
    var sdkFpConfig: String?,   //格式：'{"needSenser":1}'

    var httpsIPDirectTest: String?, //开关，开启后进行IP直连接口测试，0为关闭，1为开启
    var sdkNetworkLatencyReport: String?, //开关，开启后上报前端测量的网络请求时间，0为关闭，1为开启
    var sdkNetworkLatencyStatistic: String?, //开关，开启后进行网络请求延时的统计，上报数据分不同阶段，0为关闭，1为开启
    var googleLoginLib: String?,   //Google 登录库配置
    var googleNewServerClientId: String?,  //新的 Web client id, 当返回值 ！= -1时 使用这个值
    var pgsSignInMaxFailCount: String? = null, // GG账号登录最大失败次数
    var enableThirdButton: String?, //1: 开启第三方登录按钮  0:不启用
    var thirdButtonCacheTimeout: String?, //第三方按钮的cache接口独立更新接口更新时间 单位小时
    var enableSelectRequest: String?, //是否启用第三方接口独立接口

):BaseEntityInterface
