/*
 * Builds environment signals for a fingerprint version from a DualAppDetector. Only V_101 produces
 * signals: the private file path check and the internal storage check, each keyed and passed
 * through SignalFactory. Every other version gets an empty list. Both checks are lazy, so each
 * detector call runs at most once per checker.
 */
package com.lanrato.riversdk.environment

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.signal.SignalFactory
import com.lanrato.riversdk.check.CheckResult
import com.lanrato.riversdk.check.CheckWrapper

internal class EnvironmentChecker(private val dualAppDetector: DualAppDetector) {
    val privateFileCheck by lazy {
        PrivateFileCheck(dualAppDetector.privateFilePath())
    }

    val storagePathCheck by lazy {
        StoragePathCheck(dualAppDetector.internalStorage())
    }

    fun collect(version: Fingerprinter.Version): List<CheckWrapper<CheckResult>> {
        return when(version){
            Fingerprinter.Version.V_101 -> {
                val result = mutableListOf<CheckWrapper<CheckResult>>()
                // The lambdas hold off reading the lazy properties until SignalFactory.create
                // invokes them. A null from create is skipped, so the list can hold fewer than two
                // entries.
                listOf<Pair<CheckWrapper.Key,() -> Any>>(
                    PrivateFileCheck.key() to { privateFileCheck },
                    StoragePathCheck.key() to { storagePathCheck },
                ).forEach { 
                    (key,check) -> 
                    SignalFactory.create(
                        version,
                        key,
                        check
                    )?.let { result.add(it) }
                }
                result
            }
            else -> emptyList()
        }
    }
}
