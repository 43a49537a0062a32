/*
 * Drives a two-step Play review flow for Godot: request a ReviewInfo, then launch the review UI
 * with it. A volatile busy flag is set before the work is posted to the UI thread and cleared on
 * each completion path. While one flow runs, further calls fail at once with "busy". Every
 * outcome, including immediate rejections, arrives as one review_flow_finished signal.
 */
package com.norsavex.review

import com.google.android.play.core.review.ReviewManagerFactory
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot

// App rating: wraps the Play In-App Review API and reports a single completion
// signal (flag, message) when the flow ends or fails.
class NorsavexReview(godot: Godot) : GodotPlugin(godot) {

	companion object {
		const val PLUGIN_NAME = "NorsavexReview"
		const val SIGNAL_FINISHED = "review_flow_finished"

		private const val PLAY_STORE = "com.android.vending"
	}

	/**
	 * It is cleared in the request-failure listener, the launch listener and the catch block. Any
	 * new exit path must clear it too, or every later request reports busy.
	 */
	@Volatile
	private var busy = false

	override fun getPluginName(): String = PLUGIN_NAME

	override fun getPluginSignals(): MutableSet<SignalInfo> {
		return mutableSetOf(
			SignalInfo(SIGNAL_FINISHED, Boolean::class.javaObjectType, String::class.java),
		)
	}

	@UsedByGodot
	fun is_available(): Boolean {
		val activity = getActivity() ?: return false
		return try {
			// getPackageInfo throws when the Play Store package is not found, and that exception
			// maps to false.
			activity.packageManager.getPackageInfo(PLAY_STORE, 0)
			true
		} catch (ignored: Exception) {
			false
		}
	}

	@UsedByGodot
	fun request_review() {
		val activity = getActivity()
		if (activity == null) {
			emitSignal(SIGNAL_FINISHED, false, "no activity")
			return
		}
		if (busy) {
			emitSignal(SIGNAL_FINISHED, false, "busy")
			return
		}
		// The flag is set on the calling thread before posting, so a call that arrives before the
		// runnable runs is already rejected.
		busy = true

		activity.runOnUiThread {
			try {
				val reviewManager = ReviewManagerFactory.create(activity)

				reviewManager.requestReviewFlow().addOnCompleteListener { requestTask ->
					if (!requestTask.isSuccessful) {
						busy = false
						val message = requestTask.exception?.message ?: "requestReviewFlow failed"
						emitSignal(SIGNAL_FINISHED, false, message)
						return@addOnCompleteListener
					}

					val reviewInfo = requestTask.result
					reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener {
						busy = false
						// launchReviewFlow's completion does not tell us the user
						// actually submitted a review — only that the flow ended.
						emitSignal(SIGNAL_FINISHED, true, "")
					}
				}
			} catch (error: Exception) {
				busy = false
				emitSignal(SIGNAL_FINISHED, false, error.message ?: "review flow threw")
			}
		}
	}
}
