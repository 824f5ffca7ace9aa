/*
 * Picks one device identifier for a fingerprint version from four providers, each read lazily and
 * cached for the life of the collector. Versions V_1 to V_2 prefer the GSF ID and fall back to the
 * Android ID, while other versions put a MediaDrm ID between those two. A provider that returns
 * null becomes an empty value, which deviceId treats as absent.
 */
package com.lanrato.riversdk.deviceids

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.provider.AndroidIdProvider
import com.lanrato.riversdk.provider.GaIdProvider
import com.lanrato.riversdk.provider.GsfIdProvider
import com.lanrato.riversdk.provider.MediaDrmIdProvider

internal class DeviceIdCollector(
    private val gsfIdProvider: GsfIdProvider,
    private val androidIdProvider: AndroidIdProvider,
    private val mediaDrmIdProvider: MediaDrmIdProvider,
    private val gaIdProvider: GaIdProvider
) {
    /**
     * A null from the provider is stored as "", so the emptiness checks in deviceId skip this ID.
     */
    val gsfId:GsfId by lazy { GsfId(gsfIdProvider.getGsfId() ?: "") }
    val androidId:AndroidId by lazy{ AndroidId(androidIdProvider.getAndroidId()) }
    val mediaDrmId:MediaDrmId by lazy { MediaDrmId(mediaDrmIdProvider.getMediaDrmId() ?: "") }
    val gaId: GaId by lazy { GaId(gaIdProvider.getGaId() ?: "") }
    fun deviceId(version:Fingerprinter.Version): DeviceId<*> {
        return when {
            // The range is inclusive, so V_1 and V_2 never consider the MediaDrm ID. Every other
            // version takes the else branch.
            version <= Fingerprinter.Version.V_2 && version >= Fingerprinter.Version.V_1 ->{
                if (gsfId.value.isNotEmpty()) {
                    gsfId
                } else {
                    androidId
                }
            }
            else -> {
                // For example, an empty GSF ID and a non-empty MediaDrm ID return the MediaDrm ID.
                // If both are empty, the Android ID is returned, even when it is empty itself.
                gsfId.takeIf { it.value.isNotEmpty() }
                    ?: mediaDrmId.takeIf { it.value.isNotEmpty() }
                    ?: androidId
            }
        }
    }
}
