/*
 * Represents one purchase order after creation. It combines the caller's role, server and product
 * fields with an orderId, timestamp and ext that the field comments attribute to the server, plus
 * a channel transId, status and platform. equals treats two orders as the same one when their
 * transIds match or, failing that, their cpOrderIds match. hashCode returns a constant so that
 * hash-based collections stay consistent with that either-id match. compareTo sorts by timestamp
 * string in descending order, with orders lacking a timestamp placed last, and isValid requires
 * both a transId and a platform.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class PurchaseOrder implements Comparable<PurchaseOrder>{
    private int purchaseType = 1;
    private int consumeMode = 1;//是否消耗
    private String roleId; //角色ID
    private String roleName; //角色名称
    private String roleLevel; // 角色等级
    private String serverId; // 区服ID
    private String cpOrderId; //上游订单号
    private String remark;    //客户自定义参数
    /**
     * ChannelType has source retention, so the channelSource value is not checked at runtime.
     */
    @PurchaseInfo.ChannelType
    private String channelSource = PurchaseInfo.ChannelType.typeZero; //订单来源参数

    private String loginAccount; //用户帐号
    private String userId; // 用户ID
    /**
     * Starts as "" while roleId, productId, timestamp and ext start as null, so toString shows ''
     * for one and 'null' for the others.
     */
    private String orderId = ""; //River订单Id服务器返回
    private String productId; //商品id river定义的id
    private String timestamp; //服务器返回时间戳
    private String ext; //服务器返回的ext
    private String transId = ""; //渠道订单Id
    private String cpProductId = "";  // cp的商品id
    private String cpSign = "";        //由厂商统一签名
    private String tagCurrency = "";//本地化币种code如:USD
    private String tagMoney = "";   //本地化货币显示如: $1.00
    private String productDesc = "";//商品描述
    /**
     * Null until setProductDetails is called. toString concatenates it directly, so an unset value
     * prints as null.
     */
    private PurchaseProductDetails productDetails;//商品详情
    private String reward = "0"; // 是否领取过福利商品
    /**
     * Volatile, so a status written by one thread is seen by other threads reading getStatus. It
     * starts at OrderStatus.unset (-1), and setStatus stores any int without checking it against
     * OrderStatus.
     */
    private volatile int status = OrderStatus.unset;//订单状态
    private String purchaseMode = "1";//订阅模式
    /**
     * Has no default, unlike PurchaseInfo, so a new order holds null here until setPlatform is
     * called.
     */
    private PlatformInfo.Platform platform; //订单的平台类型
    private PopupInfo popupInfo;

    public String getReward() {
        return reward;
    }

    public PurchaseOrder() {
    }

    /**
     * A freshly built order fails this check because transId starts as "" and platform as null.
     * Both must be set first.
     */
    public boolean isValid(){
        return StringUtils.isNotEmpty(transId)
                && platform != null;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Matching needs only one shared id, checked in order. For example, A with transId "t1" and
     * cpOrderId "c1" and B with transId "t2" and cpOrderId "c1" fail the first test but pass the
     * second, so they are equal.
     */
    @Override
    public boolean equals(Object obj) {
        // For null or any object that is not a PurchaseOrder, Object.equals compares references,
        // so the result is false.
        if(!(obj instanceof PurchaseOrder)){
            return super.equals(obj);
        }
        PurchaseOrder purchaseOrder = (PurchaseOrder)obj;
        String purchaseTransId = purchaseOrder.getTransId();
        String purchaseCpOrderId = purchaseOrder.getCpOrderId();
        //1 如果传过来的transId和本地的都不为空，并且相等就认为是一个订单
        if(StringUtils.isNotEmpty(purchaseTransId) && StringUtils.isNotEmpty(this.transId) && this.transId.equals(purchaseTransId)){
            return true;
        }
        //2 如过1上一个判断没有满足，看cpOrderId是否相等
        return StringUtils.isNotEmpty(purchaseCpOrderId) && StringUtils.isNotEmpty(this.cpOrderId) && this.cpOrderId.equals(purchaseCpOrderId);
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseMode(String purchase_mode) {
        this.purchaseMode = purchase_mode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        return productId;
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

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * The printed label is "OrderInfo", not the class name. Every field is included, and popupInfo
     * goes through StringUtils.objectToString.
     */
    @Override
    public String toString() {
        return "OrderInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", remark='" + remark + '\'' +
                ", purchaseType=" + purchaseType +
                ", consumeMode=" + consumeMode +
                ", loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", ext='" + ext + '\'' +
                ", transId='" + transId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", cpSign='" + cpSign + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productDetails=" + productDetails +
                ", isReward='" + reward + '\'' +
                ", status=" + status +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", popupInfo='" + StringUtils.objectToString(popupInfo) + '\'' +
                ", channelSource='" + channelSource + '\'' +
                ", platform=" + platform +
                '}';
    }

    /**
     * 保存账号ID
     */
    public void setUserId(String userId){
        this.userId = userId;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserId() {
        return userId;
    }

    public void setConsumeMode(int consumeMode) {
        this.consumeMode = consumeMode;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public String getCpSign() {
        return cpSign;
    }

    public String getExt() {
        return ext;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setProductDesc(String product_desc) {
        this.productDesc = product_desc;
    }

    /**
     * equals can match on either transId or cpOrderId alone, so all orders share one hash value.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PopupInfo getPopupInfo() {
        return popupInfo;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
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

    public void setTagCurrency(String tag_currency) {
        this.tagCurrency = tag_currency;
    }

    public void setTagMoney(String tag_money) {
        this.tagMoney = tag_money;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public int getStatus() {
        return status;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public int getConsumeMode() {
        return consumeMode;
    }

    public void setCpProductId(String cp_product_id) {
        this.cpProductId = cp_product_id;
    }

    /**
     * 获取订单支付页面位置元数据,
     * 订单来源参数，主要用于区分行为数据的来源分类
     */
    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(@PurchaseInfo.ChannelType String channelSource) {
        this.channelSource = channelSource;
    }

    /**
     * 订单状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderStatus{
        /**
         * unset is the initial value of the status field. These are plain int constants and are
         * not enforced on setStatus.
         */
        int unset = -1;
        int pending = 0;
        int paid = 1;
        int failed = 2;
    }

    public void setPopupInfo(PopupInfo popupInfo) {
        this.popupInfo = popupInfo;
    }

    /**
     * 两者的时间戳都有值时按时间戳降序排序，否则无时间戳的订单排在后面
     */
    @Override
    public int compareTo(PurchaseOrder o) {
        // A null argument makes this order compare as greater.
        if(o == null){
            return 1;
        }
        // The timestamps are compared as strings, not numbers, with the arguments swapped to get
        // descending order. With this order at "200" and o at "100", "100".compareTo("200") is
        // negative, so this order sorts first.
        if(StringUtils.isNotEmpty(timestamp) && StringUtils.isNotEmpty(o.getTimestamp())){
            //按时间戳降序排序
            return o.getTimestamp().compareTo(timestamp);
        }
        // An order without a timestamp sorts after one that has it; two such orders compare equal.
        if(StringUtils.isNotEmpty(timestamp)){
            return -1;
        }
        // If neither order has a timestamp the result is 0. If only o has one, the result is 1 and
        // this order sorts after it.
        return StringUtils.isNotEmpty(o.getTimestamp()) ? 1 : 0;
    }
}
