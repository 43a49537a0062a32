/*
 * Drives the Block Store plugin through PluginHost.run. Each run clears the recorded signals,
 * makes the call, lets the main looper run and returns the signals that came of it, so each
 * assertion compares the exact signals of one call. The tests cover storing, retrieving and
 * clearing, cloud backup following the screen-lock state, and rejecting bad payloads.
 */
package com.norsavex

import com.norsavex.blockstore.NorsavexBlockStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class BlockStoreTest {
    private val host = PluginHost()
    private val blockStore = host.plugin<NorsavexBlockStore>()

    @Test
    fun storesRetrievesAndClearsTheCredential() {
        assertEquals(listOf("NorsavexBlockStore.blockstore_stored(true)"), host.run { blockStore.store("AAEC/w==") })
        assertEquals(listOf("NorsavexBlockStore.blockstore_retrieved(AAEC/w==)"), host.run { blockStore.retrieve() })
        assertEquals(listOf("NorsavexBlockStore.blockstore_stored(false)"), host.run { blockStore.clear() })
        // After clear, retrieve is still expected to succeed, with an empty argument.
        assertEquals(listOf("NorsavexBlockStore.blockstore_retrieved()"), host.run { blockStore.retrieve() })
    }

    @Test
    fun cloudBackupIsAvailableWithAScreenLock() {
        // A fresh host has no secure screen lock, so availability first comes back false.
        assertEquals(listOf("NorsavexBlockStore.blockstore_stored(false)"), host.run { blockStore.is_cloud_backup_available() })
        host.setDeviceSecure(true)
        assertEquals(listOf("NorsavexBlockStore.blockstore_stored(true)"), host.run { blockStore.is_cloud_backup_available() })
    }

    @Test
    fun rejectsTextThatIsNotBase64AndPayloadsOverTheLimit() {
        assertEquals(listOf("NorsavexBlockStore.blockstore_failed(payload was not base64)"),
            host.run { blockStore.store("not base64!") })
        val encoder = Base64.getEncoder()
        assertEquals(listOf("NorsavexBlockStore.blockstore_stored(true)"),
            host.run { blockStore.store(encoder.encodeToString(ByteArray(4096))) })
        assertEquals(listOf("NorsavexBlockStore.blockstore_failed(payload 4097B over the 4096B limit)"),
            host.run { blockStore.store(encoder.encodeToString(ByteArray(4097))) })
    }
}
