/*
 * Runs a set of emulator checks. Each check reads one device signal: build values from the
 * OsBuildProvider, Build.FINGERPRINT, the sensor list, system features, file paths, package intent
 * resolution or properties. It compares that signal with a signature list from EmulatorSignatures
 * and returns a CheckResult holding a message plus "1" for a hit or "0" otherwise. Most checks run
 * inside SafeRunner.runSafely or runWithTimeout and return DefaultResults.fallback() when the
 * wrapper yields no value. The class keeps only the immutable context and provider, so checks can
 * be called in any order and repeatedly.
 */
package com.lanrato.riversdk.emulator

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.PackageUtil
import com.lanrato.riversdk.defaults.DefaultResults
import com.lanrato.riversdk.osbuild.OsBuildProvider
import com.lanrato.riversdk.property.PropertyReader
import com.lanrato.riversdk.result.CheckResult
import com.lanrato.riversdk.runner.SafeRunner
import com.lanrato.riversdk.signature.EmulatorSignatures
import java.io.File

/**
 * Description:
 * - 核心模拟器检测逻辑
 * - 仅输出判定（如 "... Emulator detected!" / "Emulator unknown!"）与关键日志
 */
class EmulatorDetector(
    private val context: Context,
    private val osBuildProvider: OsBuildProvider
) : EmulatorCheck {

    /**
     * Log tag for the debug lines written by the two intent-filter checks.
     */
    private val Tag = "EmulatorDetector"

    /**
     * Walks (type, value) signature pairs in order, where a value is a single Intent or an array
     * of Intents. The first type with a resolving intent ends the scan with "1". Values of any
     * other type are skipped by the when.
     */
    override fun checkActivityIntentFilter(): CheckResult = SafeRunner.runSafely {
        val sigs = EmulatorSignatures.activityIntents()
        sigs.forEach { (type, value) ->
            when (value) {
                is Intent -> {
                    val detected = PackageUtil.checkPkgByActivityIntent(context, value)
                    LogHelper.d(Tag, "checkPkgActivityIntentFilter $type:$detected")
                    if (detected) return@runSafely CheckResult("$type Emulator detected!", "1")
                }
                is Array<*> -> {
                    // Every intent in the array is resolved before the result is tested, so all of
                    // them appear in the log even when an earlier one already hit; for example,
                    // three intents with results false, true, false are all queried and logged.
                    val result = value.map { intent ->
                        val detected =
                            PackageUtil.checkPkgByActivityIntent(context, intent as Intent)
                        intent to detected
                    }
                    LogHelper.d(Tag, "checkPkgActivityIntentFilter $type:${result.joinToString()}")
                    // True when any intent in the array resolved.
                    if (result.firstOrNull { it.second } != null) {
                        return@runSafely CheckResult("$type Emulator detected!", "1")
                    }
                }
            }
        }
        // Reached only after every signature type missed.
        return@runSafely CheckResult(
            "PkgActivityIntent check: Emulator unknown!",
            "0"
        )
    }.getOrDefault(DefaultResults.fallback())

    /**
     * The product is lowercased before matching, so a signature entry containing uppercase letters
     * can never match. A hit reports the lowercased value; a miss reports the raw one.
     */
    override fun checkProduct(): CheckResult = SafeRunner.runWithTimeout {
        val rawProduct = osBuildProvider.product()
        val product = rawProduct.lowercase()
        if (matches(EmulatorSignatures.products(), product)) {
            CheckResult("Product[$product] check: Emulator detected!", "1")
        } else {
            CheckResult(
                "Product[$rawProduct] check: Unknown",
                "0"
            )
        }
    }.getOrDefault(DefaultResults.fallback())

    /**
     * Same lowercase containment test as checkProduct, applied to the baseband value from the
     * provider.
     */
    override fun checkBaseband(): CheckResult = SafeRunner.runWithTimeout {
        val rawBaseband = osBuildProvider.baseband()
        val baseband = rawBaseband.lowercase()
        if (matches(EmulatorSignatures.basebands(), baseband)) {
            CheckResult("BaseBand[$baseband] check: Emulator detected!", "1")
        } else {
            CheckResult(
                "BaseBand[$rawBaseband] check: Unknown",
                "0"
            )
        }
    }.getOrDefault(DefaultResults.fallback())

    /**
     * Same lowercase containment test, applied to the bootloader value.
     */
    override fun checkBootloader(): CheckResult = SafeRunner.runWithTimeout {
        val rawBootloader = osBuildProvider.bootloader()
        val bootloader = rawBootloader.lowercase()
        if (matches(EmulatorSignatures.bootloaders(), bootloader)) {
            CheckResult("Bootloader[$bootloader] check: Emulator detected!", "1")
        } else {
            CheckResult(
                "Bootloader[$rawBootloader] check: Unknown",
                "0"
            )
        }
    }.getOrDefault(DefaultResults.fallback())

    /**
     * Reads no device state and always returns the fallback result.
     */
    override fun checkDisabled(): CheckResult = DefaultResults.fallback()

    override fun checkFingerprint(): CheckResult = SafeRunner.runWithTimeout {
        // Read straight from Build rather than from osBuildProvider, so a substituted provider
        // does not affect this check.
        val fingerprint = Build.FINGERPRINT.lowercase()
        if (matches(EmulatorSignatures.fingerprints(), fingerprint)) {
            CheckResult("Fingerprint[$fingerprint] check: Emulator detected!", "1")
        } else {
            CheckResult(
                "Fingerprint[${Build.FINGERPRINT}] check: Unknown",
                "0"
            )
        }
    }.getOrDefault(DefaultResults.fallback())

    /**
     * Same lowercase containment test, applied to the platform value.
     */
    override fun checkPlatform(): CheckResult = SafeRunner.runWithTimeout {
        val rawPlatform = osBuildProvider.platform()
        val platform = rawPlatform.lowercase()
        if (matches(EmulatorSignatures.platforms(), platform)) {
            CheckResult("Platform[$platform] check: Emulator detected!", "1")
        } else {
            CheckResult(
                "Platform[$rawPlatform] check: Unknown",
                "0"
            )
        }
    }.getOrDefault(DefaultResults.fallback())

    /**
     * Same lowercase containment test, applied to the model value.
     */
    override fun checkModel(): CheckResult = SafeRunner.runWithTimeout {
        val rawModel = osBuildProvider.model()
        val model = rawModel.lowercase()
        if (matches(EmulatorSignatures.models(), model)) {
            CheckResult("Model[$model] check: Emulator detected!", "1")
        } else {
            CheckResult("Model[$rawModel] check: Unknown", "0")
        }
    }.getOrDefault(DefaultResults.fallback())

    override fun checkSensorCount(): CheckResult {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL)
        val count = deviceSensors.size
        // Fewer than 10 sensors of any type counts as a hit: 7 sensors gives "1", while exactly 10
        // gives "0".
        return if (count < 10) {
            return CheckResult("Sensor count[$count] less than 10!", "1")
        } else
            CheckResult("Sensor count legal!", "0")
    }

    /**
     * Tries an exact lookup of the lowercased hardware name in the name set first, then a keyword
     * containment match. Either path produces the same detected message.
     */
    override fun checkHardware(): CheckResult = SafeRunner.runWithTimeout {
        val rawHardware = osBuildProvider.hardware()
        val hardware = rawHardware.lowercase()
        val knownHardwares = EmulatorSignatures.hardwareNames()
        if (knownHardwares.contains(hardware)) {
            CheckResult("Hardware[$hardware] check: Emulator detected!", "1")
        } else if (matches(EmulatorSignatures.hardwareKeywords(), hardware)) {
            CheckResult("Hardware[$hardware] check: Emulator detected!", "1")
        } else {
            CheckResult(
                "Hardware[$rawHardware] check: Emulator unknown !",
                "0"
            )
        }
    }.getOrDefault(DefaultResults.fallback())

    override fun checkKernelQemu(): CheckResult = SafeRunner.runWithTimeout {
        val kernelQemu = osBuildProvider.kernelQemu()
        // Only the exact string "1" counts; null, "0", or "1" with surrounding spaces all give
        // "0".
        if (kernelQemu == "1") {
            CheckResult("KernelQemu check: Emulator detected!", "1")
        } else {
            CheckResult(
                "KernelQemu check: Emulator unknown !",
                "0"
            )
        }
    }.getOrDefault(DefaultResults.fallback())

    override fun checkFeatures(): CheckResult = SafeRunner.runSafely {
        // Every listed feature must be present. The first one the package manager reports missing
        // ends the loop with "1" and names that feature.
        val requiredFeatures = EmulatorSignatures.features()
        requiredFeatures.forEach { feature ->
            if (!context.packageManager.hasSystemFeature(feature)) {
                return@runSafely CheckResult("Feature[$feature] unsupported!", "1")
            }
        }
        return@runSafely CheckResult("All features supported!", "0")
    }.getOrDefault(DefaultResults.fallback())

    /**
     * Same lowercase containment test, applied to the board value.
     */
    override fun checkBoard(): CheckResult = SafeRunner.runWithTimeout {
        val rawBoard = osBuildProvider.board()
        val board = rawBoard.lowercase()
        if (matches(EmulatorSignatures.boards(), board)) {
            CheckResult("Board[$board] check: Emulator detected!", "1")
        } else {
            CheckResult(
                "Board[$rawBoard] check: Unknown",
                "0"
            )
        }
    }.getOrDefault(DefaultResults.fallback())

    /**
     * As in checkKernelQemu, only an exact "1" from the provider is a hit.
     */
    override fun checkRootQemu(): CheckResult = SafeRunner.runWithTimeout {
        val rootQemu = osBuildProvider.rootQemu()
        if (rootQemu == "1") {
            CheckResult("RootQemu check: Emulator detected!", "1")
        } else {
            CheckResult(
                "RootQemu check: Emulator unknown !",
                "0"
            )
        }
    }.getOrDefault(DefaultResults.fallback())

    override fun checkProperties(): CheckResult = SafeRunner.runSafely {
        // Turns the signature array into a list and hands it to PropertyReader. The returned
        // pair's first element becomes the message and its second the flag, both unchanged.
        val properties = EmulatorSignatures.properties().toList()
        PropertyReader.check(context, properties).let { CheckResult(it.first, it.second) }
    }.getOrDefault(DefaultResults.fallback())

    /**
     * Like checkDisabled, returns the fallback result without reading anything.
     */
    override fun checkSkipped(): CheckResult = DefaultResults.fallback()

    override fun checkManufacturer(): CheckResult = SafeRunner.runWithTimeout {
        val rawManufacturer = osBuildProvider.manufacturer()
        val manufacturer = rawManufacturer.lowercase()
        // The exact-name lookup uses the raw, case-preserved value, while the keyword test uses
        // the lowercased one. An exact name therefore has to match the reported casing, while
        // keywords have to be lowercase.
        if (EmulatorSignatures.manufacturerNames().contains(rawManufacturer)) {
            CheckResult("Manufacturer[$manufacturer] check: Emulator detected!", "1")
        } else if (matches(EmulatorSignatures.manufacturerKeywords(), manufacturer)) {
            CheckResult("Manufacturer[$manufacturer] check: Emulator detected!", "1")
        } else {
            CheckResult(
                "Manufacturer[$rawManufacturer] check: Unknown",
                "0"
            )
        }
    }.getOrDefault(DefaultResults.fallback())

    /**
     * Signature values are a single path String or an array of paths. The first type with any
     * existing path ends the scan with "1", and values of other types are ignored.
     */
    override fun checkSuspectFiles(): CheckResult = SafeRunner.runSafely {
        val suspectFiles = EmulatorSignatures.suspectFiles()
        suspectFiles.forEach { (type, path) ->
            when (path) {
                is String -> {
                    if (fileExists(path)) {
                        return@runSafely CheckResult("$type Emulator detected!", "1")
                    }
                }
                is Array<*> -> {
                    // Checks every path in the array; a hit on any of them is enough, e.g. results
                    // [false, true] give "1".
                    val result = path.map { fileExists(it as String) }
                    if (result.contains(true)) {
                        return@runSafely CheckResult("$type Emulator detected!", "1")
                    }
                }
            }
        }
        return@runSafely CheckResult(
            "SuspectFile check: Emulator unknown!",
            "0"
        )
    }.getOrDefault(DefaultResults.fallback())

    /**
     * Mirrors checkActivityIntentFilter but resolves each intent through the receiver query and
     * logs under its own prefix.
     */
    override fun checkReceiverIntentFilter(): CheckResult = SafeRunner.runSafely {
        val sigs = EmulatorSignatures.receiverIntents()
        sigs.forEach { (type, value) ->
            when (value) {
                is Intent -> {
                    val detected = PackageUtil.checkPkgByReceiverIntent(context, value)
                    LogHelper.d(Tag, "checkPkgReceiverIntentFilter $type:$detected")
                    if (detected) return@runSafely CheckResult("$type Emulator detected!", "1")
                }
                is Array<*> -> {
                    val result = value.map { intent ->
                        val detected =
                            PackageUtil.checkPkgByReceiverIntent(context, intent as Intent)
                        intent to detected
                    }
                    LogHelper.d(Tag, "checkPkgReceiverIntentFilter $type:${result.joinToString()}")
                    if (result.firstOrNull { it.second } != null) {
                        return@runSafely CheckResult("$type Emulator detected!", "1")
                    }
                }
            }
        }
        return@runSafely CheckResult(
            "PkgReceiverIntent check: Emulator unknown!",
            "0"
        )
    }.getOrDefault(DefaultResults.fallback())

    /**
     * 判断值是否命中签名列表（相等或包含签名）。
     *
     * 消息含义:
     * - 当命中签名时，返回 true；否则返回 false。
     */
    private fun matches(values: Array<String>, target: String?): Boolean {
        // An empty signature list or a null or empty target is never a match, so a blank build
        // value always yields "0" from the callers.
        if (values.isEmpty() || target.isNullOrEmpty()) return false
        for (v in values) {
            // The target must equal or contain the signature. For example, target "xabcx" matches
            // signature "abc", but target "abc" does not match signature "xabcx".
            if (v == target || target.contains(v)) {
                // Stops at the first signature that fits; the order of the list does not change
                // the boolean result.
                return true
            }
        }
        return false
    }

    /**
     * 文件是否存在（内部辅助）。
     *
     * 消息含义:
     * - 对传入路径进行存在性检测，异常时返回 false。
     */
    private fun fileExists(path: String?): Boolean {
        // A null or empty path counts as absent without touching the file system.
        if (path.isNullOrEmpty()) return false
        // Any exception from File.exists, such as a SecurityException, is treated as the file not
        // existing, so checkSuspectFiles continues with the next path instead of failing.
        return try { File(path).exists() } catch (e: Exception) { false }
    }
}
