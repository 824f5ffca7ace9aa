/*
 * Keeps a cached on/off flag and a button description in the SpStorage store named by
 * SP_STORAGE_NAME, and refreshes them from the network when the cache is missing or is at least a
 * day old. init stores the Context and either trusts the cache or calls requestEnrichmentInfo,
 * which signs the request parameters and posts them through RequestSender. The JsonCallback then
 * sends the reply to handleResponse or onRequestFailed. Each of those writes the flag through
 * saveOpenStatus, which also stamps the current time, and a complete reply also stores a button
 * JSON built by saveButtonInfo. Every reader and writer needs the context field, so until init
 * runs they log and return defaults or do nothing.
 */
package com.lanrato.riversdk.enrichment

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.crypto.Hasher
import com.lanrato.riversdk.endpoints.ApiEndpoints
import com.lanrato.riversdk.net.JsonCallback
import com.lanrato.riversdk.request.RequestSender
import com.lanrato.riversdk.util.SessionInfo
import com.lanrato.riversdk.util.SpStorage
import org.json.JSONObject

/**
 * 增强信息管理器：负责本地缓存、网络请求与结果解析
 */
class EnrichmentManager private constructor() {

    companion object {
        private const val TAG = "EnrichmentManager"
        // SP 存储名称
        private const val SP_STORAGE_NAME = "RIVERSDK_ENRICHMENT_SP_STORAGE"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms; isCacheValid treats a cache whose age equals or
         * exceeds this value as expired.
         */
        private const val CACHE_TTL_MS = 24 * 60 * 60 * 1000L // 24小时
        // 缓存存储 Key
        private const val KEY_TIMESTAMP = "enrichment_timestamp"
        /**
         * Written only through saveOpenStatus, which rewrites KEY_TIMESTAMP at the same time, so
         * the flag and its timestamp always change together.
         */
        private const val KEY_IS_OPEN = "enrichment_is_open"
        /**
         * Written only on the success path of handleResponse, through saveButtonInfo; a later
         * failed request leaves the previous string in place unless clearCache has removed it.
         */
        private const val KEY_BUTTON_DATA = "enrichment_button_data"

        // 单例相关：volatile 保证多线程可见性，避免指令重排
        @Volatile
        private var INSTANCE: EnrichmentManager? = null

        /**
         * 获取单例实例
         * 懒加载：首次调用时创建，线程安全（双重检查锁定）
         */
        fun getInstance(): EnrichmentManager {
            // Double-checked locking: the unsynchronized read returns an existing instance
            // directly, and the second check inside the lock stops two threads that both saw null
            // from each creating a manager.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: EnrichmentManager().also { INSTANCE = it }
            }
        }
    }

    /**
     * Set only by init. Every other method reads it and logs, returns a default or does nothing
     * while it is still null, so calling forceRefresh or clearCache before init has no effect
     * beyond logging.
     */
    private var context: Context? = null

    // ------------------------------ 公开 API ------------------------------
    /**
     * 初始化方法：传入 Context 并检查/触发请求
     * 必须在使用前调用
     * @param context 上下文
     */
    fun init(context: Context) {
        LogHelper.d(TAG, "initEnrichmentData - checking cache validity")
        // 优先保存 applicationContext
        this.context = context.applicationContext ?: context
        // A positive timestamp less than 24 hours old skips the request. When there is no
        // timestamp, or the stored one is older, every call to init sends a new request.
        if (isCacheValid()) {
            LogHelper.d(TAG, "Cache is valid, no need to request new data.")
        } else {
            LogHelper.d(TAG, "Cache invalid or expired, initiating data request.")
            requestEnrichmentInfo()
        }
    }

    /**
     * 强制刷新：清除旧缓存并重新请求
     */
    fun forceRefresh() {
        LogHelper.d(TAG, "Force refresh - clearing cache and requesting new data")
        // Clearing first removes the old flag, timestamp and button string, so old button data
        // cannot outlive this refresh even if the request then fails.
        clearCache()
        requestEnrichmentInfo()
    }

    /**
     * 获取提供方状态：返回当前缓存的第三方支付提供方状态
     * @return true-已开通, false-未开通
     */
    fun isOpen(): Boolean {
        val c = context ?: run {
            LogHelper.w(TAG, "Context is not available when getting isOpen status")
            return false
        }

        // false is the default passed for a missing key, so an empty store reports not open.
        return SpStorage.get(c, SP_STORAGE_NAME, KEY_IS_OPEN, false)
    }

    /**
     * 获取时间戳：返回当前缓存的第三方支付数据时间戳
     * @return 时间戳（毫秒），如果不存在则返回0
     */
    fun getTimestamp(): Long {
        val c = context ?: run {
            LogHelper.w(TAG, "Context is not available when getting timestamp")
            return 0
        }

        // The default of 0 for a missing key is what isCacheValid reads as no cache.
        return SpStorage.get(c, SP_STORAGE_NAME, KEY_TIMESTAMP, 0L)
    }

    /**
     * 获取增强信息是否开启状态：返回当前缓存的增强信息开启状态
     * @return true-已开通, false-未开通
     */
    fun isEnabled(): Boolean {
        // Reads the same stored flag as isOpen, so the two methods always agree.
        return isOpen()
    }

    /**
     * 获取按钮数据：返回当前缓存的第三方支付数据的按钮数据
     * @return 按钮数据JSON，如果不存在则返回null
     */
    fun getButtonData(): JSONObject? {
        val c = context ?: return null

        try {
            val data = SpStorage.get(c, SP_STORAGE_NAME, KEY_BUTTON_DATA, "")
            // The default passed for a missing key is blank, which yields null. Non-blank text
            // that is not valid JSON makes the JSONObject constructor throw; the catch below
            // handles it, and the method also returns null.
            return if (data.isBlank()) null else JSONObject(data)
        } catch (e: Exception) {
            LogHelper.e(TAG, "Unexpected error when getting button data: ${e.message}", e)
        }
        return null
    }

    /**
     * 清除缓存：移除所有增强信息数据
     */
    fun clearCache() {
        val c = context ?: run {
            LogHelper.w(TAG, "Context has not been initialized, unable to clear cache")
            return
        }

        LogHelper.d(TAG, "Clear cache")

        // 清除所有数据
        SpStorage.remove(c, SP_STORAGE_NAME, KEY_TIMESTAMP)
        SpStorage.remove(c, SP_STORAGE_NAME, KEY_IS_OPEN)
        SpStorage.remove(c, SP_STORAGE_NAME, KEY_BUTTON_DATA)
    }

    // ------------------------------ 私有 ------------------------------
    /**
     * 请求增强信息（由 init / forceRefresh 触发）
     */
    private fun requestEnrichmentInfo() {
        val c = context ?: run {
            LogHelper.w(TAG, "Context is not available, cannot request enrichment info")
            return
        }

        // 获取商店区域
        val storeArea = UserInformation.getInstance().storeArea
        // The store area becomes the "area" parameter and is also part of the signed string.
        sendEnrichmentRequest(c, storeArea)
    }

    /**
     * 发送增强信息请求
     */
    private fun sendEnrichmentRequest(context: Context, storeArea: String) {
        LogHelper.i(TAG, "requestEnrichmentInfo - start request")

        val packageName = context.packageName
        // One value is used for both the signature input and the "timeStamp" parameter.
        val timeStamp = SessionInfo.timestamp()
        val channelId = SDKInformation.getInstance().getChannelId()
        val gameId = SDKInformation.getInstance().getConfigData().getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().getConfigData().getStringData("SECRETKEY")

        LogHelper.i(TAG, "requestEnrichmentInfo storeArea=$storeArea, packageName=$packageName")

        // The signature input joins channelId, gameId, packageName, storeArea, timeStamp and
        // secretKey in that order with no separators, so changing any value or the order changes
        // the hash. secretKey and channelId go into the hash but not into this bundle.
        val sign = Hasher.hash("$channelId$gameId$packageName$storeArea$timeStamp$secretKey")

        val bundle = Bundle().apply {
            putString("timeStamp", timeStamp)
            putString("gameId", gameId)
            putString("packageName", packageName)
            putString("area", storeArea)
            putString("sign", sign)
        }

        val requestEntity = RequestEntity.obtain(bundle)
        val url = ApiEndpoints.instance.mobileOpenInfoUrl

        // Errors and null bodies both end in onRequestFailed, which stores false; handleResponse
        // parses the non-null bodies.
        val callback = object : JsonCallback<JSONObject?>() {
            override fun callbackError(msg: String?) {
                LogHelper.e(TAG, "requestEnrichmentInfo callbackError: $msg")
                onRequestFailed(msg ?: "Unknown error")
            }

            override fun callbackSuccess(paramObject: JSONObject?) {
                LogHelper.i(TAG, "requestEnrichmentInfo callbackSuccess")
                if (paramObject != null) {
                    handleResponse(paramObject)
                } else {
                    LogHelper.w(TAG, "Response is null")
                    onRequestFailed("Response is null")
                }
            }
        }

        LogHelper.d(TAG, "Post request to: $url")
        // The cache changes only when the callback above runs.
        RequestSender.getInstance().send(context, url, requestEntity, callback)
    }

    /**
     * 请求失败处理：记录错误并确保本地状态一致性
     * @param errorMsg 错误信息
     */
    private fun onRequestFailed(errorMsg: String) {
        // Storing false also refreshes the timestamp, so after a failure isCacheValid treats the
        // cache as valid for another 24 hours and init does not request again until then;
        // forceRefresh still does.
        LogHelper.w(TAG, "Request failed: $errorMsg")
        // 确保本地状态为未开通（fallback）
        saveOpenStatus(false)
    }

    // ------------------------------ 私有辅助方法 ------------------------------
    /**
     * 处理响应：解析并保存数据（private工具方法）
     */
    private fun handleResponse(response: JSONObject) {
        try {
            // result falls back to 0 when it is missing or not numeric, so only 1 enables the
            // feature. For example, {"result":1,"data":{"btnId":"42","srtl":"abc"}} stores
            // open=true plus a button entry, while {"result":0} stores open=false.
            val code = response.optInt("result", 0)
            if (code == 1) {
                val data = response.optJSONObject("data")
                if (data == null) {
                    LogHelper.w(TAG, "Response data object is null")
                    saveOpenStatus(false)
                    return
                }

                // Absent keys give empty strings, and the blank check below rejects those, so both
                // keys must carry text.
                val btnId = data.optString("btnId", "")
                val srtl = data.optString("srtl", "")

                LogHelper.d(TAG, "Third pay enabled, btnId=$btnId, srtl=$srtl")

                if (btnId.isBlank() || srtl.isBlank()) {
                    LogHelper.w(TAG, "Incomplete data: btnId or srtl is empty")
                    saveOpenStatus(false)
                    return
                }

                // saveButtonInfo stores false when the button info can't be saved.
                saveOpenStatus(true)
                // Running this after saveOpenStatus(true) lets any false written inside
                // saveButtonInfo be the final value; in the reverse order, true would overwrite
                // it.
                saveButtonInfo(btnId, srtl)
            } else {
                LogHelper.d(TAG, "Third pay not opened, code=$code")
                saveOpenStatus(false)
            }
        } catch (e: Exception) {
            // This path only logs, and nothing is written, so the stored flag and timestamp stay
            // as they were.
            LogHelper.e(TAG, "Unexpected error in handleEnrichmentResponse: ${e.message}", e)
        }
    }

    /**
     * 构建按钮URL
     */
    private fun buildButtonUrl(srtl: String): String {
        val baseUrl = ApiEndpoints.instance.storeSelectUrl
        // srtl is inserted as given; for example, srtl "abc" gives storeSelectUrl +
        // "?srtl=abc&pageTriggerSource=gameButton".
        return "$baseUrl?srtl=$srtl&pageTriggerSource=gameButton"
    }

    /**
     * 保存按钮信息
     */
    fun saveButtonInfo(btnId: String, srtl: String) {
        // This method is public, unlike the other helpers. On success it writes only the button
        // string, and on failure it writes only the false flag, which also refreshes the
        // timestamp.
        try {
            // 尝试将字符串 id 转换为整数
            val buttonId = btnId.toIntOrNull()
            if (buttonId == null) {
                LogHelper.w(TAG, "Invalid btnId format: $btnId, cannot convert to integer")
                saveOpenStatus(false)
                return
            }

            val btnUrl = buildButtonUrl(srtl)
            // id and gameButtonId hold the same integer, and showRedPoint is always true; for
            // example, btnId "7" yields {"id":7,"gameButtonId":7,"showRedPoint":true,"url":…}.
            val buttonData = JSONObject().apply {
                put("id", buttonId)
                put("gameButtonId", buttonId)
                put("showRedPoint", true)
                put("url", btnUrl)
            }

            LogHelper.d(TAG, "Save btn info: btnId=$btnId, srtl=$srtl, buttonData=$buttonData")
            saveButtonData(buttonData.toString())
        } catch (e: Exception) {
            LogHelper.e(TAG, "Unexpected error when saving btn info: ${e.message}", e)
            // 保存失败时标记为未开通
            saveOpenStatus(false)
        }
    }

    /**
     * 保存开通状态（仅本地，不发送请求）
     */
    private fun saveOpenStatus(isOpen: Boolean) {
        val c = context ?: run {
            LogHelper.w(TAG, "Context is not available, unable to save open status")
            return
        }

        LogHelper.d(TAG, "Save open status: isOpen=$isOpen")

        // Because each write of the flag also writes the timestamp, isCacheValid can use the
        // timestamp alone to tell whether any result was stored.
        SpStorage.put(c, SP_STORAGE_NAME, KEY_IS_OPEN, isOpen)
        // 同时刷新缓存时间戳
        SpStorage.put(c, SP_STORAGE_NAME, KEY_TIMESTAMP, System.currentTimeMillis())
    }

    /**
     * 保存按钮数据到本地存储
     */
    private fun saveButtonData(data: String) {
        val c = context ?: run {
            LogHelper.w(TAG, "Context is not available, unable to save button data")
            return
        }

        LogHelper.d(TAG, "Save button data")
        SpStorage.put(c, SP_STORAGE_NAME, KEY_BUTTON_DATA, data)
    }

    /**
     * 检查缓存是否有效
     * @return true-缓存有效, false-需要重新请求
     */
    private fun isCacheValid(): Boolean {
        LogHelper.d(TAG, "isValidCache - checking cache validity")
        
        val timestamp = getTimestamp()
        // A value of zero or less means no result has been saved since the store was empty or
        // since clearCache ran.
        if (timestamp <= 0) {
            LogHelper.d(TAG, "Cache not found - no timestamp")
            return false
        }

        val elapsedTime = System.currentTimeMillis() - timestamp
        // For example, a timestamp saved 25 hours ago gives elapsedTime 90,000,000 ms, which is at
        // least 86,400,000, so the cache counts as expired.
        val isExpired = elapsedTime >= CACHE_TTL_MS
        
        // Integer division truncates, so an age of 5,400,000 ms is logged as 1 hour.
        LogHelper.d(TAG, "Cache age: ${elapsedTime / 1000 / 3600} hours, " +
                "period: ${CACHE_TTL_MS / 1000 / 3600} hours, expired=$isExpired")
        
        if (isExpired) {
            LogHelper.d(TAG, "Cache expired - need to request new data")
            return false
        }

        // From here on the flag and the button data are read only for logging. Once the timestamp
        // is fresh, the cache counts as valid whether the flag is true or false and whether or not
        // button data exists.
        LogHelper.d(TAG, "Cache isOpen: ${isOpen()}")
        val buttonData = getButtonData()
        val hasBtnData = buttonData != null
        LogHelper.d(TAG, "Cache btnData exists: $hasBtnData, btnData: ${buttonData?.toString()}")
        
        return true
    }
}
