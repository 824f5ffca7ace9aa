/*
 * Supplies the signals that a Fingerprinter run needs by pairing each signal key with a lambda
 * that returns a lazily created signal instance. Each signal is built once, from one of the
 * injected info providers, on first access and is then reused. createSignals passes every key, its
 * lambda, the version and the stability level to SignalFactory.create. It keeps the non-null
 * results in registration order, and does so only for V_101.
 */
package com.lanrato.riversdk.registry

import android.content.Context
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.factory.SignalFactory
import com.lanrato.riversdk.provider.AppInfoProvider
import com.lanrato.riversdk.provider.DevicePersonalizationProvider
import com.lanrato.riversdk.provider.SystemEnvInfoProvider
import com.lanrato.riversdk.signal.DeviceInfoSignal
import com.lanrato.riversdk.signal.NetworkSignal
import com.lanrato.riversdk.signal.SensorSignal
import com.lanrato.riversdk.signal.Signal
import com.lanrato.riversdk.signal.StorageSignal

/**
 * 信号注册表。
 *
 * 持有各 Signal 实例，并登记信号 Key 与其提供方，
 * 供 [com.lanrato.peninksdk.Fingerprinter] 生成指纹时使用。
 */
class SignalRegistry(
    private val context: Context,
    private val systemEnvInfoProvider: SystemEnvInfoProvider,
    private val appInfoProvider: AppInfoProvider,
    private val devicePersonalizationInfoProvider: DevicePersonalizationProvider
) {

    /**
     * The lambda body reads deviceInfoSignal only when invoked, so it can be declared above the
     * lazy property, and nothing invokes it while this object is being constructed.
     */
    private val deviceInfoSignalProvider = {
        deviceInfoSignal
    }

    private val networkSignalProvider = {
        networkSignal
    }

    private val sensorSignalProvider = {
        sensorSignal
    }

    private val storageSignalProvider = {
        storageSignal
    }

    // deviceInfoSignal 实例。首次访问时创建，后续复用。
    val deviceInfoSignal by lazy {
        // The provider call runs once, on first access, and its result is held for the life of
        // this registry.
        DeviceInfoSignal(appInfoProvider.info())
    }

    // networkSignal 实例。首次访问时创建，后续复用。
    val networkSignal by lazy {
        NetworkSignal(devicePersonalizationInfoProvider.networkInfo())
    }

    // sensorSignal 实例。首次访问时创建，后续复用。
    val sensorSignal by lazy {
        SensorSignal(appInfoProvider.sensorInfo())
    }

    // storageSignal 实例。首次访问时创建，后续复用。
    val storageSignal by lazy {
        StorageSignal(systemEnvInfoProvider.storageInfo())
    }
    
    /**
     * 所有已注册的信号 Key 及其提供方。
     */
    private val registeredSignalProviders: List<Pair<Signal.Key<out Signal<*>>, () -> Signal<*>>> = 
        listOf(
            DeviceInfoSignal.Key.get() to deviceInfoSignalProvider,
            NetworkSignal.Key.get() to networkSignalProvider,
            SensorSignal.Key.get() to sensorSignalProvider,
            StorageSignal.Key.get() to storageSignalProvider
        )
    
    /**
     * 创建指定版本所需的 [Signal] 实例列表。
     *
     * 仅 V_101 返回已注册的信号，其他版本返回空列表。
     *
     * @param version 目标指纹版本
     * @param stabilityLevel 目标稳定度，用于过滤不匹配的信号
     * @return 满足版本 + 稳定度要求的 Signal 列表，顺序与 [registeredSignalProviders] 一致
     */
    fun createSignals(
        version: Fingerprinter.Version,
        stabilityLevel: StabilityLevel
    ): List<Signal<*>> {
        return when (version) {
            // mapNotNull keeps the registered order and drops any pair for which
            // SignalFactory.create returns null.
            Fingerprinter.Version.V_101 -> registeredSignalProviders.mapNotNull { (key, signalProvider) ->
                SignalFactory.create(version, stabilityLevel, key, signalProvider)
            }
            else -> emptyList()
        }
    }
}
