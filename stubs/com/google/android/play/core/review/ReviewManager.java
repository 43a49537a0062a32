package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play In-App Review's manager (see ReviewManagerFactory). */
public final class ReviewManager {
	private static final String PLAY_STORE = "com.android.vending";
	private final Context context;

	ReviewManager(Context context) {
		this.context = context;
	}

	/** Fails when the Play Store is not installed, else gives a ReviewInfo. */
	public Task<ReviewInfo> requestReviewFlow() {
		try {
			context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return Tasks.forException(new Exception("The Play Store (" + PLAY_STORE + ") is not installed."));
		}
		return Tasks.forResult(new ReviewInfo());
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		return Tasks.forResult(null);
	}
}
