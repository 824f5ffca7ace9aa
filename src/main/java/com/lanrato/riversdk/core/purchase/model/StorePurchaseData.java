/*
 * Holds one order as returned by a store such as Google Play or OneStore: ids, token, raw purchase
 * JSON, signature and states. The platform is fixed at construction, and every other field is
 * filled through setters. getOriginMD5 derives and caches a hash of token plus order id. equals
 * matches two orders if they share an order id, a developer payload, or the same raw data and
 * signature. isValid and isPendingOrder read the stored fields without changing them.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.utils.StringValidator;
import com.lanrato.riversdk.encrypt.Hasher;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 * 支付三方（google、onestore）返回的订单信息
 * <p>
 * 存储购买信息
 */
public class StorePurchaseData implements Serializable {

    /**
     * Changing this value breaks deserialization of instances already stored in serialized form.
     */
    private static final long serialVersionUID = 1389112381290388976L;

    /**
     * Source-retention constants; consumeStatus is compared against them as plain ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConsumeState {
        // 未消费
        int UNCONSUMED = 0;
        // 已消费
        int CONSUMED = 1;
        // 未知
        int UNKNOWN = -1;
    }

    /**
     * Order Data
     */
    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseTime;
    private String developerPayload;
    private String purchaseId;
    private int purchaseState;
    private String signature;
    private int recurringState;
    /**
     * Defaults to 1 until setPurchaseType is called.
     */
    private int purchaseType = 1;
    /**
     * The raw purchase text from the store; equals compares it together with signature when
     * neither ids nor payloads match.
     */
    private String originPurchaseData;
    private String purchaseToken;
    /**
     * MD5 of purchaseToken + orderId
     */
    private String originMD5;
    private String timestamp;
    /**
     * consume status;
     */
    private int consumeStatus = ConsumeState.UNCONSUMED;

    /**
     * 订阅类型时，是否是自动续订
     */
    private boolean isAutoRenewing = false;

    /**
     * Returns true only for CONSUMED, so both UNCONSUMED and UNKNOWN (-1) count as not consumed.
     */
    public boolean isConsumed() {
        return consumeStatus == ConsumeState.CONSUMED;
    }


    /**
     * Set only by the constructor and has no setter, so an order's platform cannot change
     * afterwards.
     */
    private PlatformInfo.Platform platform;


    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getRecurringState() {
        return recurringState;
    }

    public void setRecurringState(int recurringState) {
        this.recurringState = recurringState;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public boolean isAutoRenewing() {
        return isAutoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        isAutoRenewing = autoRenewing;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    /**
     * Computed on first use and then cached, so later changes to the token or order id do not
     * change the returned value. Null parts join as the text "null"; token "t1" with no order id
     * hashes "t1null".
     */
    public String getOriginMD5() {
        if (StringValidator.isNotEmpty(originMD5)) {
            return originMD5;
        } else {
            originMD5 = Hasher.md5(getPurchaseToken() + getOrderId());
            return originMD5;
        }
    }

    /**
     * Returns true only when purchaseState is 2 or 4; any other value, including the default 0, is
     * not pending.
     */
    public boolean isPendingOrder() {
        return purchaseState == 2 || purchaseState == 4;
    }

    public boolean isValid() {
        // Either identifier alone is enough; an order with only a purchase token passes.
        return !TextUtils.isEmpty(orderId) || !TextUtils.isEmpty(purchaseToken);
    }

    @Override
    public boolean equals(Object obj) {
        // A null or other-type argument falls back to Object.equals, which returns false because
        // it cannot be this instance.
        if (!(obj instanceof StorePurchaseData)) {
            return super.equals(obj);
        }

        StorePurchaseData data = (StorePurchaseData) obj;
        // 优先判断orderId，其次判断developerPayload
        if (TextUtils.equals(orderId, data.orderId)) {
            // TextUtils.equals treats two nulls as equal, so two orders that both lack an orderId
            // match at this step.
            return true;
        }

        // Checked only when the order ids differ; equal developer payloads, including two nulls,
        // also make the orders equal.
        if (TextUtils.equals(developerPayload, data.developerPayload)) {
            return true;
        }

        // The last resort needs both the raw purchase data and the signature to match.
        return TextUtils.equals(originPurchaseData, data.getOriginPurchaseData())
                && TextUtils.equals(signature, data.getSignature());
    }

    @Override
    public int hashCode() {
        // On KitKat and newer, the hash is built from orderId, developerPayload and purchaseToken
        // through Arrays.hashCode; older devices hash the MD5 of their concatenation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Arrays.hashCode(new Object[]{orderId, developerPayload, purchaseToken});
        } else {
            return Hasher.md5(orderId + developerPayload + purchaseToken).hashCode();
        }
    }

    @Override
    public String toString() {
        // consumeStatus and purchaseType print inside quotes although they are ints;
        // isAutoRenewing and originMD5 are left out.
        return "StorePurchaseData{" +
                "platform=" + platform +
                ", orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime='" + purchaseTime + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", purchaseId='" + purchaseId + '\'' +
                ", purchaseState=" + purchaseState +
                ", signature='" + signature + '\'' +
                ", recurringState=" + recurringState +
                ", originPurchaseData='" + originPurchaseData + '\'' +
                ", purchaseType='" + purchaseType + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", consumeStatus='" + consumeStatus + '\'' +
                '}';
    }
}
