/*
 * Holds the parameters a caller supplies for one purchase request: role and server identity,
 * product and upstream order ids, signature, display strings, and purchase and consume modes.
 * Values come in through one of several constructors or through the setters. No constructor sets
 * loginAccount, userId, channelSource, transId, platform, popupInfo, switchPayType or openLimited,
 * so those come only from setters or field defaults. isValid checks that five identifying fields
 * are non-empty. The class is Serializable, and the ChannelType and PopupType annotations exist
 * only in source, grouping plain string constants.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.util.StringUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @desc 用于传递购买所需要的参数
 */
public class PurchaseInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances be read back while it stays unchanged.
     * Changing it makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 138912381290388976L;
    /**
     * ChannelType has source retention only, so nothing checks this value at runtime and any
     * string can be stored here.
     */
    @ChannelType
    private String channelSource = ChannelType.typeZero; //订单来源参数
    private String loginAccount;//用户帐号
    private String userId; // 账号ID
    private String roleId;      //角色ID
    private String roleName;      //角色名称
    private String roleLevel;            //角色等级
    private String serverId;          //serverId
    private String productId;     //商品Id
    private String cpSign;        //由厂商统一签名
    private String cpOrderId;     //上游订单号
    private String cpProductId = "";  //上游定义的产品Id
    private String remark;          //客户自定义参数
    private String switchPayType;   // pay type the purchase page switches to; null when none
    /**
     * Kept as a string rather than a boolean and defaults to "0". Only setReward and the
     * eight-argument constructor change it.
     */
    private String isReward="0";
    /**
     * Defaults to 1. The seven-argument constructor writes 1 again explicitly, and the
     * constructors that take purchaseType overwrite it with the caller's value.
     */
    private int purchaseType = 1;
    /**
     * Defaults to 1. Only setConsumeMode and the fourteen-argument constructor change it.
     */
    private int consumeMode = 1;//消耗模式
    //货币数量本地化显示
    private String tagCurrency = "";
    private String tagMoney = "";
    //商品描述
    private String productDesc = "";
    private String transId = "";//渠道的商家订单Id
    /**
     * Stored as the string "1" by default, not as an int like purchaseType.
     */
    private String purchaseMode = "1";
    /**
     * Defaults to GOOGLEPLAY. PurchaseOrder's platform field, by contrast, starts as null.
     */
    private PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
    /**
     * Defaults to false and is not included in toString.
     */
    private boolean openLimited = false;
    /**
     * Stays null unless setPopupInfo is called, since no constructor takes it.
     */
    private PopupInfo popupInfo;

    /**
     * Returns the raw string held in isReward, "0" unless it was changed. The matching setter is
     * named setReward.
     */
    public String isReward() {
        return isReward;
    }

    public void setReward(String reward) {
        isReward = reward;
    }

    /**
     * Leaves every field at its declared default. roleId, roleLevel, serverId, productId and
     * cpOrderId must be set through setters before isValid can return true.
     */
    public PurchaseInfo() {

    }

    public String getChannelSource() {
        return channelSource;
    }

    public int getConsumeMode() {
        return consumeMode;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getCpSign() {
        return cpSign;
    }

    /**
     * 用户帐号
     */
    public String getLoginAccount() {
        return loginAccount;
    }

    /**
     * 支付的渠道平台
     */
    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PopupInfo getPopupInfo() {
        return popupInfo;
    }


    /**
     * 商品描述
     */
    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * 游戏游戏中角色唯一标识
     */
    public String getRoleId() {
        return roleId;
    }

    /**
     * 游戏玩家角色等级
     */
    public String getRoleLevel() {
        return roleLevel;
    }

    /**
     * 游戏中玩家角色名称
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * 区服Id
     */
    public String getServerId() {
        return serverId;
    }

    /**
     * 支付显示的地区标识
     */
    public String getTagCurrency() {
        return tagCurrency;
    }

    /**
     * 支付显示的价格标识
     */
    public String getTagMoney() {
        return tagMoney;
    }

    /**
     * 渠道的商家订单Id
     */
    public String getTransId() {
        return transId;
    }

    /**
     * 账号ID
     */
    public String getUserId() {
        return userId;
    }

    public boolean isOpenLimited() {
        return openLimited;
    }

    /**
     * Returns true only when all five of roleId, roleLevel, serverId, productId and cpOrderId are
     * non-empty. roleName, userId, cpSign and the other fields are not checked. For example, an
     * instance with every field filled except cpOrderId set to "" returns false.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(roleId)
                && StringUtils.isNotEmpty(roleLevel)
                && StringUtils.isNotEmpty(serverId)
                && StringUtils.isNotEmpty(productId)
                && StringUtils.isNotEmpty(cpOrderId);
    }

    /**
     * The annotation on the parameter documents the expected constants, but any string is accepted
     * and stored.
     */
    public void setChannelSource(@ChannelType String channel_source) {
        this.channelSource = channel_source;
    }

    public void setConsumeMode(int consume_mode) {
        this.consumeMode = consume_mode;
    }

    public void setCpOrderId(String cp_order_id) {
        this.cpOrderId = cp_order_id;
    }

    public void setCpProductId(String cp_product_id) {
        this.cpProductId = cp_product_id;
    }

    public void setCpSign(String cp_sign) {
        this.cpSign = cp_sign;
    }

    /**
     * 设置用户账号
     */
    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setOpenLimited(boolean openLimited) {
        this.openLimited = openLimited;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public void setPopupInfo(PopupInfo popupInfo) {
        this.popupInfo = popupInfo;
    }

    public void setProductDesc(String product_desc) {
        this.productDesc = product_desc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseMode(String purchase_mode) {
        this.purchaseMode = purchase_mode;
    }

    /**
     * 设置购买的商品类型，非订阅商品或订阅商品
     */
    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    /**
     * 客户自定义参数
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSwitchPayType() {
        return switchPayType;
    }

    public void setSwitchPayType(String switchPayType) {
        this.switchPayType = switchPayType;
    }

    /**
     * Prints most fields, but switchPayType and openLimited are left out. The platform enum is
     * printed inside quotes, and popupInfo goes through StringUtils.objectToString rather than
     * plain concatenation.
     */
    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", productId='" + productId + '\'' +
                ", cpSign='" + cpSign + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", remark='" + remark + '\'' +
                ", isReward='" + isReward + '\'' +
                ", purchaseType=" + purchaseType +
                ", consumeMode=" + consumeMode +
                ", channelSource='" + channelSource + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", transId='" + transId + '\'' +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", platform='" + platform + '\'' +
                ", popupInfo='" + StringUtils.objectToString(popupInfo) + '\'' +
                '}';
    }

    /**
     * Delegates to the seven-argument constructor and then overwrites isReward. Passing null here
     * therefore leaves isReward null instead of the "0" default.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, String isReward) {
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);
        this.isReward = isReward;
    }

    /**
     * cpProductId keeps its "" default and consumeMode stays 1. purchaseType is assigned 1, which
     * matches the field default.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = 1;
    }

    /**
     * Same assignments as the seven-argument constructor, except that the caller chooses
     * purchaseType.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    /**
     * Adds cpProductId to the previous form. Passing null for it replaces the "" default with
     * null.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String cpProductId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    /**
     * Also fills cpSign and the display fields tagCurrency, tagMoney and productDesc. consumeMode
     * is not a parameter here, so it keeps its default of 1.
     */
    public PurchaseInfo(int purchaseType,
                        String roleId, String roleName, String roleLevel, String serverId,
                        String productId, String cpOrderId,
                        String cpSign, String cpProductId,
                        String tagCurrency, String tagMoney,
                        String product_desc, String remark) {
        this.purchaseType = purchaseType;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpSign = cpSign;

        this.cpProductId = cpProductId;
        this.tagCurrency = tagCurrency;
        this.tagMoney = tagMoney;
        this.productDesc = product_desc;
        this.remark = remark;
    }

    /**
     * Identical to the thirteen-argument constructor except that consumeMode is supplied by the
     * caller.
     */
    public PurchaseInfo(int purchaseType,
                        int consumeMode,
                        String roleId, String roleName, String roleLevel, String serverId,
                        String productId, String cpOrderId,
                        String cpSign, String cpProductId,
                        String tagCurrency, String tagMoney,
                        String product_desc, String remark) {
        this.purchaseType = purchaseType;
        this.consumeMode = consumeMode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpSign = cpSign;

        this.cpProductId = cpProductId;
        this.tagCurrency = tagCurrency;
        this.tagMoney = tagMoney;
        this.productDesc = product_desc;
        this.remark = remark;
    }

    /**
     * 订单来源类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelType {
        /**
         * The values are the strings "0" to "3" and "5". Because the annotated fields are typed
         * String, any other string still compiles.
         */
        String typeZero = "0";
        String typeOne = "1";
        String typeTwo = "2";
        String typeThree = "3";
        String typeFive = "5";
    }

    /**
     * 订单的付费位置
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PopupType {
        /**
         * Like ChannelType, these are plain compile-time string constants. defaultSource is "0",
         * while the others are word-like strings.
         */
        String defaultSource = "0";
        String thirdPageSource = "thirdPage";
        String popupSource = "popup";
        String deepLinkPopupSource = "deepLinkPopup";
        String activitySource = "activity";
    }

}
