/*
 * Wraps VK SDK login and keeps a persisted expired flag that decides whether an existing VK
 * session may be reused. init stores the application context and registers a token-expired handler
 * that sets the flag. login either returns the cached VK token at once or starts VK.login; in the
 * second case the result arrives only when the host forwards it to onActivityResult, which reports
 * to the callback stored by login. A successful login clears the flag and a failed one sets it.
 * dispose unregisters the handler that init added.
 */
package com.lanrato.riversdk.vk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SpHelper;
import com.lanrato.riversdk.login.LoginToken;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.List;

public class VkLoginApi {
    private static final String TAG = "VKApi";
    private Context appContext;
    /**
     * Holds the latest caller's callback: each login replaces it, and onActivityResult reports
     * only to it.
     */
    private ResultCallback<LoginToken> authCallback;
    /**
     * This list is static and filled once at class load with WALL and PHOTOS, and every login
     * requests these scopes.
     */
    private static final List<VKScope> scopes = new ArrayList<>(2);
    /**
     * Registered with VK in init and removed in dispose, it flags the session expired only once
     * init or login has set appContext.
     */
    private VKTokenExpiredHandler expiredHandler = new VKTokenExpiredHandler() {
        @Override
        public void onTokenExpired() {
            if (appContext != null) {
                setExpired(appContext, true);
            }
        }
    };

    /**
     * These name the SharedPreferences file and the key, used through SpHelper, of the persisted
     * expired flag.
     */
    private static String spStorageName = "RIVERSDK_VP_LOGIN_SP_STORAGE";
    private static String expiredKey = "VK_EXPIRED";

    static {
        LogHelper.d(TAG, "<clinit>");
        scopes.add(VKScope.WALL);
        scopes.add(VKScope.PHOTOS);
    }

    public void logout() {
        LogHelper.d(TAG, "logout");
        VK.logout();
    }

    public void init(Context context, String appId) {
        LogHelper.d(TAG, "init context=" + context + " appId=" + appId);
        appContext = context.getApplicationContext();
        VK.addTokenExpiredHandler(expiredHandler);
    }

    public void login(Activity activity, ResultCallback<LoginToken> resultCallback) {
        LogHelper.d(TAG, "login activity=" + activity + " callback=" + resultCallback);
        appContext = activity.getApplicationContext();
        authCallback = resultCallback;

        // The flag defaults to false, so an existing VK session is reused until a token expiry or
        // a failed login sets it.
        boolean isExpired = isExpired(appContext);
        if (VK.isLoggedIn() && !isExpired) {
            LogHelper.i(TAG, "VK is loggedIn, return accessToken！");
            VKAccessToken accessToken = VK.getAccessToken();
            LoginToken loginToken = convertLoginToken(accessToken);
            // On the cached path the callback runs synchronously before login returns, and no
            // activity result follows.
            authCallback.onSuccess(loginToken);
        } else {
            // On the interactive path the result comes back only when the host forwards it to
            // onActivityResult.
            VK.login(activity, scopes);
        }
    }

    private LoginToken convertLoginToken(VKAccessToken vkAccessToken) {
        LogHelper.d(TAG, "convertLoginToken vkAccessToken=" + vkAccessToken);
        LoginToken loginToken = new LoginToken();
        loginToken.setAccessToken(vkAccessToken.getAccessToken());
        loginToken.setPhoneAccessKey(vkAccessToken.getPhoneAccessKey());
        loginToken.setPhone(vkAccessToken.getPhone());
        loginToken.setEmail(vkAccessToken.getEmail());
        loginToken.setSecret(vkAccessToken.getSecret());
        // The user id is turned into text with String.valueOf.
        loginToken.setUserId(String.valueOf(vkAccessToken.getUserId()));
        return loginToken;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        LogHelper.i(TAG, "onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Without a prior login there is nobody to notify, so the result is not passed to VK at
        // all.
        if (authCallback == null) {
            LogHelper.i(TAG, "onActivityResult authCallback is null!!");
            return;
        }

        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken accessToken) {
                if (authCallback != null) {
                    LogHelper.i(TAG, "onLogin uid:" + accessToken.getUserId());
                    // Clearing the flag lets the next login reuse this session.
                    setExpired(appContext, false);
                    authCallback.onSuccess(convertLoginToken(accessToken));
                }
            }

            @Override
            public void onLoginFailed(int errorCode) {
                LogHelper.i(TAG, "onLoginFailed login failed. errorCode=" + errorCode);
                // Setting the flag forces the next login through VK.login instead of the cached
                // token.
                setExpired(appContext, true);
                if (authCallback != null) {
                    // The reported code is always 0 and VK's code is kept in the text, for example
                    // VK code 3 gives "[3]login failed.".
                    authCallback.onFailed(0, "[" + errorCode + "]login failed.");
                }
            }
        });
    }

    private void setExpired(Context context, boolean expired) {
        LogHelper.d(TAG, "setExpired context=" + context + " expired=" + (expired ? 1 : 0));
        SpHelper.putBoolean(context, spStorageName, expiredKey, expired);
    }

    private boolean isExpired(Context context) {
        LogHelper.d(TAG, "getExpired context=" + context);
        boolean expired = SpHelper.getBoolean(context, spStorageName, expiredKey, false);
        return expired;
    }

    public void dispose() {
        LogHelper.d(TAG, "dispose");
        VK.removeTokenExpiredHandler(expiredHandler);
    }
}
