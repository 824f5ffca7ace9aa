/*
 * Holds the details of one in-game purchase request: the role, server, product, the cp order id
 * and several tracking fields. The constructors fill different subsets of these fields, and the
 * setters fill the rest. The string fields such as activityId and transId start empty rather than
 * null. isValid is the single check, requiring the role, level, server, product and cp order id.
 * Instances are Serializable, and toString renders most fields for logging.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.utils.StringValidator;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 充值信息
 */
public class PurchaseInfo implements Serializable {

    /**
     * Fixes the serialized form's version; changing it makes previously serialized instances fail
     * to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 138912381290388976L;

    /**
     * 用户登录的账号
     */
    private String loginAccount;
    /**
     * 用户SDK的ID
     */
    private String userId;

    /**
     * 角色ID
     */
    private String roleId;
    /**
     * 角色名
     */
    private String roleName;
    /**
     * 角色等级
     */
    private String roleLevel;
    /**
     * 角色所在服务器编号
     */
    private String serverId;
    /**
     * 所购买商品ID
     */
    private String productId;
    /**
     * cp订单号
     */
    private String cpOrderId;
    /**
     * cp商品ID
     */
    private String cpProductId;
    /**
     * 备注
     */
    private String remark;
    /**
     * Stored as a string, with "0" by default; only the constructor that takes an isReward
     * argument, or setReward, changes it. A deserialized instance whose stream lacks this field
     * gets null, not "0", because field initializers do not run during deserialization.
     */
    private String isReward = "0";
    /**
     * 付费类型
     * <p>
     * 默认是1<br>
     */
    private int purchaseType = 1;

    /**
     * Like the other defaulted string fields below, it starts as "0" or empty rather than null, so
     * toString and callers see a value even when no setter ran.
     */
    private String channelSource = "0";

    /**
     * 活动id
     */
    private String activityId = "";

    private String tcaActionId = "";

    private String deepLinkId = "";
    private String tagCurrency = "";
    private String tagMoney = "";
    private String productDesc = "";
    private String transId = "";
    /**
     * The default "1" is the same value as PurchaseMode.ONE.
     */
    private String purchaseMode = "1";
    /**
     * Defaults to Google Play until setPlatform is called; no constructor takes a platform.
     */
    private PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;

    /**
     * 是否需要判定限购信息
     */
    private boolean openLimited = false;

    /**
     * 购买方式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseMode {
        /**
         * Source-retention annotations are discarded at compile time, but these interface
         * constants remain usable as ordinary String values.
         */
        String NONE = "0";
        String ONE = "1";
        String TWO = "2";
        String THREE = "3";
    }

    /**
     * 支付页展示来源
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowSource {
        /**
         * These constants are plain strings, so they can be compared with equals against any
         * string field.
         */
        String NONE = "0";
        String THIRD_PAGE = "thirdPage";
        String POPUP = "popup";
        String DEEP_LINK_POPUP = "deepLinkPopup";
        String ACTIVITY = "activity";
    }


    /**
     * Leaves every field at its declared default, so purchaseType is 1 and the role and product
     * fields are null until set.
     */
    public PurchaseInfo() {
    }

    /**
     * The gameProductId argument is stored as productId; purchaseType is set to 1 again, matching
     * its default.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String gameProductId, String cpOrderId, String remark) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = gameProductId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        purchaseType = 1;
    }

    /**
     * Chains to the seven-argument constructor, so purchaseType is 1, and only then overrides
     * isReward.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, String isReward) {
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);
        this.isReward = isReward;
    }

    /**
     * Same as the seven-argument form, except that purchaseType comes from the caller, and
     * isReward stays "0".
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType) {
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
     * The only short constructor that sets cpProductId; isReward remains at its default "0".
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType) {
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
     * The leading int is stored as purchaseType, not isReward. currencyCode goes to tagCurrency
     * and priceAmountMicro goes to tagMoney, both kept as the given strings.
     */
    public PurchaseInfo(int reward, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String currencyCode, String priceAmountMicro, String productDesc, String remark) {
        this.purchaseType = reward;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.tagCurrency = currencyCode;
        this.tagMoney = priceAmountMicro;
        this.productDesc = productDesc;
        this.remark = remark;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the stored string such as "0", not a boolean, so callers compare the text.
     */
    public String isReward() {
        return isReward;
    }

    public void setReward(String reward) {
        isReward = reward;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getTcaActionId() {
        return tcaActionId;
    }

    public void setTcaActionId(String tcaActionId) {
        this.tcaActionId = tcaActionId;
    }

    public String getDeepLinkId() {
        return deepLinkId;
    }

    public void setDeepLinkId(String deepLinkId) {
        this.deepLinkId = deepLinkId;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    /**
     * Returns the default GOOGLEPLAY unless setPlatform was called, and returns null if it was set
     * to null.
     */
    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    /**
     * False unless setOpenLimited(true) was called.
     */
    public boolean isOpenLimited() {
        return openLimited;
    }

    public void setOpenLimited(boolean openLimited) {
        this.openLimited = openLimited;
    }

    /**
     * check if PurchaseInfo is legal
     *
     * @return boolean
     */
    public boolean isValid() {
        // Requires roleId, roleLevel, serverId, productId and cpOrderId to pass
        // StringValidator.isNotEmpty; roleName, remark and the tracking fields are not checked. A
        // purchase built with the no-arg constructor fails until those five fields are set.
        return StringValidator.isNotEmpty(roleId) && StringValidator.isNotEmpty(roleLevel)
                && StringValidator.isNotEmpty(serverId) && StringValidator.isNotEmpty(productId)
                && StringValidator.isNotEmpty(cpOrderId);
    }

    @Override
    public String toString() {
        // Null fields are printed as the text null by string concatenation, and enum platform
        // prints its constant name.
        return "PurchaseInfo{" +
                "loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", productId='" + productId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", remark='" + remark + '\'' +
                ", isReward='" + isReward + '\'' +
                ", purchaseType=" + purchaseType +
                ", channelSource='" + channelSource + '\'' +
                ", activityId='" + activityId + '\'' +
                ", tcaActionId='" + tcaActionId + '\'' +
                ", deepLinkId='" + deepLinkId + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", transId='" + transId + '\'' +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
