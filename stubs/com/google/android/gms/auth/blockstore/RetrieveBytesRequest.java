package com.google.android.gms.auth.blockstore;

import java.util.List;

/** Stand-in for Block Store's retrieve request (see Blockstore). */
public final class RetrieveBytesRequest {
	private final List<String> keys;

	private RetrieveBytesRequest(List<String> keys) {
		this.keys = keys;
	}

	public List<String> getKeys() {
		return keys;
	}

	/**
	 * Only setKeys here; Block Store's builder also has setRetrieveAll.
	 */
	public static final class Builder {
		private List<String> keys;

		public Builder setKeys(List<String> keys) {
			this.keys = keys;
			return this;
		}

		public RetrieveBytesRequest build() {
			return new RetrieveBytesRequest(keys);
		}
	}
}
