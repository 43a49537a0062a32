package com.google.android.gms.auth.blockstore;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services Block Store's client (see Blockstore): bytes per key in the app's
 * SharedPreferences, so every client sees the same data.
 */
public class BlockstoreClient {
	private static final String PREFS = "blockstore";
	private final Context context;

	BlockstoreClient(Context context) {
		this.context = context.getApplicationContext();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** True when the device has a secure screen lock, which end-to-end encryption needs. */
	public Task<Boolean> isEndToEndEncryptionAvailable() {
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return Tasks.forResult(keyguard != null && keyguard.isDeviceSecure());
	}

	/** Gives the number of bytes stored. */
	public Task<Integer> storeBytes(StoreBytesData data) {
		prefs().edit().putString(data.getKey(), Base64.encodeToString(data.getBytes(), Base64.NO_WRAP)).apply();
		return Tasks.forResult(data.getBytes().length);
	}

	/** Answers only the keys that hold data. */
	public Task<RetrieveBytesResponse> retrieveBytes(RetrieveBytesRequest request) {
		Map<String, RetrieveBytesResponse.BlockstoreData> found = new HashMap<>();
		for (String key : request.getKeys()) {
			String stored = prefs().getString(key, null);
			if (stored != null) {
				found.put(key, new RetrieveBytesResponse.BlockstoreData(Base64.decode(stored, Base64.NO_WRAP)));
			}
		}
		return Tasks.forResult(new RetrieveBytesResponse(found));
	}

	/** Gives whether anything was deleted. */
	public Task<Boolean> deleteBytes(DeleteBytesRequest request) {
		SharedPreferences prefs = prefs();
		SharedPreferences.Editor editor = prefs.edit();
		boolean deleted = false;
		for (String key : request.getKeys()) {
			if (prefs.contains(key)) {
				editor.remove(key);
				deleted = true;
			}
		}
		editor.apply();
		return Tasks.forResult(deleted);
	}
}
