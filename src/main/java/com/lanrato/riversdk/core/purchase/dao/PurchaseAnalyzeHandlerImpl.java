/*
 * Turns purchase outcomes from the store platforms into analytics reports, and holds a purchase
 * cache that flush can upload. Each public report method maps the PlatformInfo.Platform value to
 * one of three event keys. It then hands off to a private builder for purchase details, a store
 * receipt, or a caller-supplied map. The builders add the login account and the configured
 * PRODUCTID and GAMECODE values to a Bundle, and the store builder also adds the user id. The
 * Bundle is wrapped in a RequestEntity and passed to sendReport. sendReport stamps a message and
 * session id onto the map, sends it through ReportSender, then logs a JSON summary through
 * EventLogger under the same key.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseAnalyzeHandler;
import com.lanrato.riversdk.analyze.EventLogger;
import com.lanrato.riversdk.analyze.ReportSender;
import com.lanrato.riversdk.analyze.PurchaseCache;
import com.lanrato.riversdk.utils.SessionInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PurchaseAnalyzeHandlerImpl implements PurchaseAnalyzeHandler {

    private static final String TAG = "PurchaseAnalyzeHandlerImpl";
    /**
     * These constants are the event keys: each report method picks one from the platform, and
     * sendReport writes it into the log line and passes it to EventLogger.logEvent.
     */
    public static final String GOOGLE_PLAY = "googlePlay";
    public static final String ONE_STORE = "oneStore";
    public static final String DMM = "dmm";

    /**
     * Created in the constructor rather than in init, so flush works whether or not init has been
     * called; flush is the only method here that reads it.
     */
    private PurchaseCache purchaseCache = null;

    public PurchaseAnalyzeHandlerImpl() {
        purchaseCache = new PurchaseCache();
    }

    /**
     * Does nothing, so all setup this handler needs happens in the constructor.
     */
    @Override
    public void init(Context context) {
        // empty implementation
    }

    public void flush(Context context) {
        // The upload runs only when the cache exists and hasCache reports stored data for this
        // context; otherwise flush returns without side effects.
        boolean existsCache = purchaseCache != null && purchaseCache.hasCache(context);
        if (existsCache) {
            if (purchaseCache != null) {
                purchaseCache.uploadCache(context, false);
            }
        }
    }

    @Override
    public String getName() {
        return "PurchaseAnalyzeHandler";
    }

    @Override
    public void reportPurchaseInfo(Context activityContext, int flag, int errorCode, String msg, PlatformInfo.Platform platformSource, PurchaseInfo purchaseInfo) {
        // A null platform, or any value other than these three, falls through every branch, so
        // nothing is sent or logged.
        if (platformSource == PlatformInfo.Platform.GOOGLEPLAY) {
            sendPurchaseInfo(activityContext, flag, msg, GOOGLE_PLAY, purchaseInfo);
        } else if (platformSource == PlatformInfo.Platform.ONESTORE) {
            sendPurchaseInfo(activityContext, flag, msg, ONE_STORE, purchaseInfo);
        } else if (platformSource == PlatformInfo.Platform.DMM) {
            sendPurchaseInfo(activityContext, flag, msg, DMM, purchaseInfo);
        }
    }

    @Override
    public void reportStorePurchase(Context activityContext, int flag, int errorCode, String msg, PlatformInfo.Platform platformSource, StorePurchaseData purchaseData) {
        if (platformSource == PlatformInfo.Platform.GOOGLEPLAY) {
            sendStorePurchase(activityContext, flag, msg, GOOGLE_PLAY, purchaseData);
        } else if (platformSource == PlatformInfo.Platform.ONESTORE) {
            sendStorePurchase(activityContext, flag, msg, ONE_STORE, purchaseData);
        } else if (platformSource == PlatformInfo.Platform.DMM) {
            sendStorePurchase(activityContext, flag, msg, DMM, purchaseData);
        }
    }

    @Override
    public void reportParams(Context activityContext, int flag, int errorCode, String msg, PlatformInfo.Platform platformSource, Map<String, String> paramsMap) {
        if (platformSource == PlatformInfo.Platform.GOOGLEPLAY) {
            // The caller's map is passed on unchanged, so sendReport's insert of the "msg" entry
            // also modifies the map the caller supplied.
            sendReport(activityContext, flag, msg, GOOGLE_PLAY, paramsMap);
        } else if (platformSource == PlatformInfo.Platform.ONESTORE) {
            sendReport(activityContext, flag, msg, ONE_STORE, paramsMap);
        } else if (platformSource == PlatformInfo.Platform.DMM) {
            sendReport(activityContext, flag, msg, DMM, paramsMap);
        }
    }

    private void sendPurchaseInfo(Context activityContext, int flag, String msg, String key, PurchaseInfo purchaseInfo) {
        String accountName = UserInformation.getInstance().getLoginAccount();

        // The "gameId" entry below carries this configured PRODUCTID value, while the "productId"
        // entry carries the product taken from the purchase.
        String productId = SDKInformation.getInstance().getConfigData().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigData().getStringData("GAMECODE");

        Bundle bundle = new Bundle();
        // With a null purchaseInfo, the report still goes out, holding only the account and game
        // identifiers.
        if (purchaseInfo != null) {
            bundle.putString("productId", purchaseInfo.getProductId());
            bundle.putString("serverId", purchaseInfo.getServerId());
            bundle.putString("roleId", purchaseInfo.getRoleId());
            bundle.putString("roleName", purchaseInfo.getRoleName());
            bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
            bundle.putString("remark", purchaseInfo.getRemark());
            bundle.putString("serverId", purchaseInfo.getServerId());
        }
        bundle.putString("loginAccount", accountName);
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        // The entity is passed where sendReport expects a Map<String, String>, so the bundle's
        // entries reach the report as map keys.
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        sendReport(activityContext, flag, msg, key, requestEntity);
    }

    private void sendStorePurchase(Context activityContext, int flag, String msg, String key, StorePurchaseData entity) {
        String uid = UserInformation.getInstance().getUserId();
        String accountName = UserInformation.getInstance().getLoginAccount();

        String productId = SDKInformation.getInstance().getConfigData().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigData().getStringData("GAMECODE");
        Bundle bundle = new Bundle();
        if (entity != null) {
            bundle.putString("productId", entity.getProductId());
            bundle.putString("purchaseData", entity.getOriginPurchaseData());
            bundle.putString("dataSignature", entity.getSignature());
            // The "orderId" entry is filled from the developer payload, not from the store's own
            // order id.
            bundle.putString("orderId", entity.getDeveloperPayload());
        }
        bundle.putString("loginAccount", accountName);
        bundle.putString("userId", uid);
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        sendReport(activityContext, flag, msg, key, requestEntity);
    }

    private void sendReport(Context activityContext, int flag, String msg, String key, Map<String, String> map) {
        LogHelper.i(TAG, "report eventKey=" + key + " flag=" + flag + " msg=" + msg);
        // A null map stops here, after the warning, so neither ReportSender nor EventLogger is
        // called.
        if (null == map) {
            LogHelper.w(TAG, "report eventKey=" + key + " flag=" + flag + " reportMap is null！");
            return;
        }
        String userId = UserInformation.getInstance().getUserId();
        // The session id joins the flag, user id and session id with dashes; flag 3, user "u1" and
        // session "s9" give "3-u1-s9".
        String sessionId = flag + "-" + userId + "-" + SessionInfo.getSessionId();
        // The same text goes into the map and the JSON; flag 3 with msg "timeout" gives "3 fail
        // msg=timeout".
        String desc = flag + " fail msg=" + msg;
        map.put("msg", desc);
        // The map is reported before the JSON is built, so a JSON failure below cannot stop this
        // report.
        ReportSender.getInstance().report(activityContext, sessionId, map);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("msg", desc);
            jSONObject.put("errorCode", flag);
            jSONObject.put("userId", userId);
            jSONObject.put("gameId", map.get("gameId"));
            jSONObject.put("gameCode", map.get("gameCode"));
            // Android's org.json removes a key when put with a null value, so packageName appears
            // only if the caller's map holds it; neither private builder adds it.
            jSONObject.put("packageName", map.get("packageName"));
            jSONObject.put("loginAccount", map.get("loginAccount"));

            // Only maps built by sendStorePurchase carry "purchaseData", so purchase-info and
            // params reports omit it from the event.
            if (map.containsKey("purchaseData")) {
                jSONObject.put("purchaseData", map.get("purchaseData"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLogger.logEvent(activityContext, key, jSONObject.toString());
    }

}
