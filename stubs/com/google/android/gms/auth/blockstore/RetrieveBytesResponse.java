package com.google.android.gms.auth.blockstore;

import java.util.Map;

/** Stand-in for Block Store's retrieve answer (see Blockstore). */
public final class RetrieveBytesResponse {
	private final Map<String, BlockstoreData> blockstoreDataMap;

	RetrieveBytesResponse(Map<String, BlockstoreData> blockstoreDataMap) {
		this.blockstoreDataMap = blockstoreDataMap;
	}

	public Map<String, BlockstoreData> getBlockstoreDataMap() {
		return blockstoreDataMap;
	}

	/**
	 * This BlockstoreData holds only bytes, without the getKey that Block Store's has.
	 */
	public static final class BlockstoreData {
		private final byte[] bytes;

		BlockstoreData(byte[] bytes) {
			this.bytes = bytes;
		}

		public byte[] getBytes() {
			return bytes;
		}
	}
}
