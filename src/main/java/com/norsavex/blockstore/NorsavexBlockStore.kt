/*
 * Bridges Godot calls to the Play services Block Store client and keeps one byte blob under a
 * fixed key. Each exposed method gets a client from the current activity and reports a missing
 * activity on the failure signal. Otherwise it starts an asynchronous task whose success and
 * failure listeners emit one of three signals. Payloads cross the boundary as unwrapped base64:
 * they are decoded before storing and re-encoded after retrieving. The stored signal is reused to
 * carry the encryption check result, true after a store and false after a delete.
 */
package com.norsavex.blockstore

import android.app.Activity
import android.util.Base64
import com.google.android.gms.auth.blockstore.Blockstore
import com.google.android.gms.auth.blockstore.BlockstoreClient
import com.google.android.gms.auth.blockstore.DeleteBytesRequest
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest
import com.google.android.gms.auth.blockstore.RetrieveBytesResponse
import com.google.android.gms.auth.blockstore.StoreBytesData
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot

/**
 * Store/retrieve the player's Norsavex Account credential in the Google
 * Account's Play system storage ("Block Store API"). Hard 4 KB limit.
 *
 * Emits "blockstore_retrieved", "blockstore_stored", or "blockstore_failed".
 * All binary is base64.
 */
class NorsavexBlockStore(godot: Godot) : GodotPlugin(godot) {

    override fun getPluginName(): String = PLUGIN_NAME

    /**
     * Boolean::class.javaObjectType declares the boxed java.lang.Boolean class, matching the boxed
     * value that emitSignal receives.
     */
    override fun getPluginSignals(): Set<SignalInfo> = mutableSetOf(
        SignalInfo(SIGNAL_RETRIEVED, String::class.java),
        SignalInfo(SIGNAL_STORED, Boolean::class.javaObjectType),
        SignalInfo(SIGNAL_FAILED, String::class.java)
    )

    private fun client(): BlockstoreClient? {
        // Returns null only when the plugin has no activity, and each caller turns that into the
        // "no Play services" failure.
        val activity: Activity = activity ?: return null
        return Blockstore.getClient(activity)
    }

    /** Emits the "stored" signal with true only when end-to-end encryption is
     *  available for the cloud backup. */
    @UsedByGodot
    fun is_cloud_backup_available() {
        val bs = client()
        if (bs == null) { emitSignal(SIGNAL_FAILED, "no Play services"); return }
        // The answer goes out on the stored signal, so a listener must track which call it made to
        // tell this reply from a store result.
        bs.isEndToEndEncryptionAvailable()
            .addOnSuccessListener { e2ee -> emitSignal(SIGNAL_STORED, e2ee) }
            .addOnFailureListener { e -> emitSignal(SIGNAL_FAILED, e.message ?: "e2ee check failed") }
    }

    /** Store the credential (base64, <= 4 KB, backed up to the Google Account). */
    @UsedByGodot
    fun store(payload_b64: String) {
        val bs = client()
        if (bs == null) { emitSignal(SIGNAL_FAILED, "no Play services"); return }
        val bytes = try {
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // turns that into a failure signal instead of a crash.
            Base64.decode(payload_b64, Base64.NO_WRAP)
        } catch (e: Exception) {
            emitSignal(SIGNAL_FAILED, "payload was not base64"); return
        }
        // The check runs on decoded bytes before any Play services call. For example, a
        // 5464-character unpadded string decodes to 4098 bytes and is rejected.
        if (bytes.size > MAX_BYTES) {
            emitSignal(SIGNAL_FAILED, "payload ${bytes.size}B over the ${MAX_BYTES}B limit"); return
        }
        // Always writes under KEY, the same key that retrieve and clear read and delete.
        val data = StoreBytesData.Builder()
            .setKey(KEY)
            .setBytes(bytes)
            .setShouldBackupToCloud(true) // request cloud backup
            .build()
        bs.storeBytes(data)
            .addOnSuccessListener { emitSignal(SIGNAL_STORED, true) }
            .addOnFailureListener { e -> emitSignal(SIGNAL_FAILED, e.message ?: "store failed") }
    }

    /** Retrieve the stored credential (base64), or "" if none. */
    @UsedByGodot
    fun retrieve() {
        val bs = client()
        if (bs == null) { emitSignal(SIGNAL_FAILED, "no Play services"); return }
        val req = RetrieveBytesRequest.Builder().setKeys(listOf(KEY)).build()
        bs.retrieveBytes(req)
            .addOnSuccessListener { resp ->
                val bytes = resp.blockstoreDataMap[KEY]?.bytes
                // A missing key and an empty stored value both become "", so callers cannot tell
                // them apart.
                if (bytes == null || bytes.isEmpty()) {
                    emitSignal(SIGNAL_RETRIEVED, "")
                } else {
                    emitSignal(SIGNAL_RETRIEVED, Base64.encodeToString(bytes, Base64.NO_WRAP))
                }
            }
            .addOnFailureListener { e -> emitSignal(SIGNAL_FAILED, e.message ?: "retrieve failed") }
    }

    /** Remove the stored credential. */
    @UsedByGodot
    fun clear() {
        val bs = client()
        if (bs == null) { emitSignal(SIGNAL_FAILED, "no Play services"); return }
        val req = DeleteBytesRequest.Builder().setKeys(listOf(KEY)).build()
        bs.deleteBytes(req)
            .addOnSuccessListener { emitSignal(SIGNAL_STORED, false) }
            .addOnFailureListener { e -> emitSignal(SIGNAL_FAILED, e.message ?: "delete failed") }
    }

    companion object {
        const val PLUGIN_NAME = "NorsavexBlockStore"
        const val SIGNAL_RETRIEVED = "blockstore_retrieved"
        const val SIGNAL_STORED = "blockstore_stored"
        const val SIGNAL_FAILED = "blockstore_failed"
        /**
         * Changing this key leaves data stored under the old key unreachable by retrieve and
         * clear.
         */
        const val KEY = "norsavex_cred"
        const val MAX_BYTES = 4096
    }
}
