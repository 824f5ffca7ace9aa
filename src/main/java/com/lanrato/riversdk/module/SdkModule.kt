package com.lanrato.riversdk.module

import android.content.Context

/**
 * SDK 模块接口
 */
interface SdkModule {
    // 模块名称
    fun moduleName(): String

    // 模块初始化
    fun init(context: Context)
}
