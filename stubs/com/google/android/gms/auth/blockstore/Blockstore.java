package com.google.android.gms.auth.blockstore;

import android.content.Context;

/**
 * Stand-in for Play services Block Store, whose client ships only as a binder proxy to Google
 * Play services. This one keeps the bytes on the device, in the app's SharedPreferences.
 */
public final class Blockstore {
	private Blockstore() {
	}

	public static BlockstoreClient getClient(Context context) {
		return new BlockstoreClient(context);
	}
}
