package com.google.android.gms.auth.blockstore;

/** Stand-in for Block Store's store request (see Blockstore). */
public final class StoreBytesData {
	private final String key;
	private final byte[] bytes;

	private StoreBytesData(String key, byte[] bytes) {
		this.key = key;
		this.bytes = bytes;
	}

	public String getKey() {
		return key;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public static final class Builder {
		private String key;
		private byte[] bytes;

		public Builder setKey(String key) {
			this.key = key;
			return this;
		}

		public Builder setBytes(byte[] bytes) {
			this.bytes = bytes;
			return this;
		}

		/** The stand-in has no cloud: the bytes stay on the device either way. */
		public Builder setShouldBackupToCloud(boolean shouldBackupToCloud) {
			return this;
		}

		public StoreBytesData build() {
			return new StoreBytesData(key, bytes);
		}
	}
}
