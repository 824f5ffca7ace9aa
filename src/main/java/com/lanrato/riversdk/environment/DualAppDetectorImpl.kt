/*
 * Runs four checks. Each returns a CheckResult whose second field is "1" when the app looks like a
 * cloned or relocated install and "0" otherwise. Each check runs inside SafeRunner, and any
 * failure gives DefaultResults.fallback(). sameUid reads this process's cgroup to find its ps user
 * name, then counts the ps lines for that user whose package data directory exists. The other
 * checks compare the app's own files path, package name and installed packages against what a
 * single normal install shows.
 */
package com.lanrato.riversdk.environment

import android.content.Context
import com.lanrato.riversdk.common.utils.ShellUtils
import com.lanrato.riversdk.signal.DefaultResults
import com.lanrato.riversdk.emulator.EmulatorSignatures
import com.lanrato.riversdk.runner.SafeRunner
import com.lanrato.riversdk.check.CheckResult
import java.io.File
import java.util.Locale

internal class DualAppDetectorImpl(private val context: Context) : DualAppDetector {
    /**
     * Takes the text after the last "uid" up to "/pid", or up to the end when "/pid" is absent.
     * For example, "uid_10123/pid_456" gives "10123", which maps to "u0_a123". A missing or
     * non-numeric uid returns null.
     */
    private fun uidFromCgroup(): String? {
        val cgroupResult = ShellUtils.execCmd("cat /proc/self/cgroup", false)
        if (!cgroupResult.successMsg.isNullOrEmpty()) {
            val cgroup = cgroupResult.successMsg
            val uidIndex =cgroup.lastIndexOf("uid")
            val pathIndex = cgroup.lastIndexOf("/pid")
            if (uidIndex >= 0) {
                val end = if (pathIndex > 0) pathIndex else cgroup.length
                try {
                    // The +4 skips "uid" and one separator character.
                    val uid = cgroup.substring(uidIndex + 4, end).replace("\n".toRegex(), "")
                    if (isNumeric(uid)) {
                        // 应用 uid 从 10000 开始，换算成 ps 中的用户名
                        return String.format("u0_a%d", uid.toInt() - 10000)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    // 判断一个字符串是否为数字
    private fun isNumeric(str: String?): Boolean {
        if (str.isNullOrEmpty()) return false
        // The pattern also accepts negatives and decimals. A value like "12.5" passes here, but
        // toInt then throws, the catch above handles it, and the method returns null.
        return Regex("-?\\d+(\\.\\d+)?").matches(str)
    }

    override fun privateFilePath(): CheckResult {
        return SafeRunner.runSafely {
            val filePath = context.filesDir.path
            // The first matching keyword is named in the message, and the result is "1".
            EmulatorSignatures.pathKeywords().firstOrNull { filePath.contains(it) }?.let {
                return@runSafely CheckResult("Private file path contains $it", "1")
            } ?:return@runSafely CheckResult("Private file path is normal", "0")
        }.getOrElse {
            DefaultResults.fallback()
        }
    }

    override fun sameUid(): CheckResult {
        return SafeRunner.runSafely {
            val uid = uidFromCgroup()
            if (uid.isNullOrEmpty()) {
                return@runSafely CheckResult("No uid", "0")
            }
            val result = ShellUtils.execCmd("ps", false)
            if (result.successMsg.isEmpty()) {
                return@runSafely CheckResult("No uid", "0")
            }
            val data = result.successMsg
            val lines = data.split(
                "\n".toRegex()
            )
            // Trailing empty lines are dropped, so the list ends at the last line that has text.
            val lastIndexOfLine =
                lines.indexOfLast { it.isNotEmpty() }
            val targetLines = if (lastIndexOfLine >= 0) {
                lines.subList(0, lastIndexOfLine + 1)
            } else {
                emptyList()
            }
            if (targetLines.isEmpty()) {
                return@runSafely CheckResult("No uid", "0")
            }
            // 统计同一 uid 下存在数据目录的包名个数
            var count = 0
            for (line in targetLines) {
                if (line.contains(uid)) {
                    // The package name is the last space-separated token of the ps line, or the
                    // whole line when it has no space past position 0.
                    val index = line.lastIndexOf(" ")
                    val path = String.format(
                        "/data/data/%s",
                        line.substring(if (index <= 0) 0 else index + 1),
                        Locale.ROOT
                    )
                    if (File(path).exists()) {
                        count += 1
                    }
                }
            }
            // This app's own data directory normally gives one hit. Only two or more existing
            // directories under the same user count as sharing.
            if (count <= 1) {
              return@runSafely  CheckResult("No same uid with other package", "0")
            }

            return@runSafely CheckResult("Has same uid with other package", "1")
        }.getOrElse {
            DefaultResults.fallback()
        }
    }

    override fun internalStorage(): CheckResult {
        // Unlike the other checks, this one runs with a timeout.
        return SafeRunner.runWithTimeout {
            val filesDir = context.filesDir.absolutePath
            val packageName = context.packageName
            val expectedPath = "/data/data/$packageName/files"
            val expectedPath2 = "/data/user/0/$packageName/files"
            // The result is "1" only when filesDir matches neither /data/data/<pkg>/files nor
            // /data/user/0/<pkg>/files. The message text is the same in both cases.
            CheckResult("$expectedPath internal storage path invalid!", 
                if (expectedPath != filesDir && expectedPath2 != filesDir )  "1" else "0"
            )
        }.getOrElse {
            DefaultResults.fallback()
        }
    }

    override fun originPackage(): CheckResult {
        return SafeRunner.runSafely {
            val packageName = context.packageName
            val installedPackages = context.packageManager.getInstalledPackages(0)
            // More than one installed entry with this app's package name gives "1".
            val matchCount = installedPackages.count { it.packageName == packageName }
            if (matchCount > 1) {
                 CheckResult("Origin package name is over 1", "1")
            } else {
                 CheckResult("Origin package name is normal", "0")
            }
        }.getOrElse {
            DefaultResults.fallback()
        }
    }
}
