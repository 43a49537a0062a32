package com.google.android.ump;

/** Stand-in for UMP's form error (see UserMessagingPlatform). */
public final class FormError {
	private final String message;

	FormError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
