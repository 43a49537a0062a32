/*
 * Exposes the User Messaging Platform's privacy-options status and form to Godot scripts. The
 * status call maps the SDK enum to small integers. The form call always ends with
 * privacy_form_closed, which carries an empty string on success and an error message otherwise. No
 * state is kept, since each call reads consent information from the current activity.
 */
package com.norsavex.privacy

import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot

class NorsavexPrivacyOptions(godot: Godot) : GodotPlugin(godot) {

	companion object {
		const val PLUGIN_NAME = "NorsavexPrivacyOptions"
		const val SIGNAL_CLOSED = "privacy_form_closed"

		/**
		 * These integer codes go back to Godot. 0 also covers a missing activity and any enum
		 * value other than REQUIRED and NOT_REQUIRED.
		 */
		private const val STATUS_UNKNOWN = 0
		private const val STATUS_NOT_REQUIRED = 1
		private const val STATUS_REQUIRED = 2
	}

	override fun getPluginName(): String = PLUGIN_NAME

	override fun getPluginSignals(): MutableSet<SignalInfo> {
		return mutableSetOf(
			SignalInfo(SIGNAL_CLOSED, String::class.java),
		)
	}

	@UsedByGodot
	fun get_privacy_options_requirement_status(): Int {
		val activity = getActivity() ?: return STATUS_UNKNOWN
		val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
		return when (consentInformation.privacyOptionsRequirementStatus) {
			ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED -> STATUS_REQUIRED
			ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED -> STATUS_NOT_REQUIRED
			else -> STATUS_UNKNOWN
		}
	}

	@UsedByGodot
	fun show_privacy_options_form() {
		val activity = getActivity()
		if (activity == null) {
			emitSignal(SIGNAL_CLOSED, "No activity available.")
			return
		}

		// The form is shown on the UI thread, and a null formError becomes the empty success
		// message.
		activity.runOnUiThread {
			UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
				emitSignal(SIGNAL_CLOSED, formError?.message ?: "")
			}
		}
	}
}
