package com.google.android.play.core.review;

import android.content.Context;

/**
 * Stand-in for Play In-App Review, which ships only as a binder proxy to the Play Store. The flow
 * needs the Play Store package (com.android.vending) installed, and then ends at once.
 */
public final class ReviewManagerFactory {
	private ReviewManagerFactory() {
	}

	public static ReviewManager create(Context context) {
		return new ReviewManager(context);
	}
}
