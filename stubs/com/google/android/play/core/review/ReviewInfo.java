package com.google.android.play.core.review;

/** Stand-in for Play In-App Review's flow token (see ReviewManagerFactory). */
public final class ReviewInfo {
	ReviewInfo() {
	}
}
