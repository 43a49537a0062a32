package com.google.android.gms.auth.blockstore;

import java.util.List;

/** Stand-in for Block Store's delete request (see Blockstore). */
public final class DeleteBytesRequest {
	private final List<String> keys;

	private DeleteBytesRequest(List<String> keys) {
		this.keys = keys;
	}

	public List<String> getKeys() {
		return keys;
	}

	/**
	 * Only setKeys here; Block Store's builder also has setDeleteAll.
	 */
	public static final class Builder {
		private List<String> keys;

		public Builder setKeys(List<String> keys) {
			this.keys = keys;
			return this;
		}

		public DeleteBytesRequest build() {
			return new DeleteBytesRequest(keys);
		}
	}
}
