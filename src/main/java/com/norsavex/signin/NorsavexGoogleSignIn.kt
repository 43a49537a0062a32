/*
 * Runs a Google sign-in through Credential Manager and passes the resulting ID token to Godot
 * through one of two string signals. sign_in checks the activity and the manifest client ID
 * synchronously and reports problems at once. It then fetches the credential in a coroutine on the
 * main dispatcher, where each outcome, cancellation included, becomes exactly one signal. sign_out
 * clears credential state the same way but emits nothing. readWebClientId is the only source of
 * configuration.
 */
package com.norsavex.signin

import android.content.pm.PackageManager
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot

// Google sign-in for Android, built on Credential Manager + Sign in with Google.
//
// It produces a Google ID token on the device and hands it to the game.
//
// The Web OAuth client ID is read from the APK manifest meta-data:
//
//   <meta-data
//       android:name="com.norsavex.signin.WEB_CLIENT_ID"
//       android:value="..." />
//
// If the meta-data is absent, sign-in reports "not configured" instead of
// crashing.
class NorsavexGoogleSignIn(godot: Godot) : GodotPlugin(godot) {

	companion object {
		const val PLUGIN_NAME = "NorsavexGoogleSignIn"

		const val SIGNAL_SUCCESS = "sign_in_succeeded"
		const val SIGNAL_FAILED = "sign_in_failed"

		const val META_WEB_CLIENT_ID = "com.norsavex.signin.WEB_CLIENT_ID"
	}

	override fun getPluginName(): String = PLUGIN_NAME

	override fun getPluginSignals(): MutableSet<SignalInfo> {
		return mutableSetOf(
			SignalInfo(SIGNAL_SUCCESS, String::class.java),
			SignalInfo(SIGNAL_FAILED, String::class.java),
		)
	}

	@UsedByGodot
	fun sign_in() {
		val activity = getActivity()
		if (activity == null) {
			emitSignal(SIGNAL_FAILED, "No activity available.")
			return
		}

		val webClientId = readWebClientId()
		// A null, from a missing entry or a failed lookup, and an empty value both stop here
		// before any request is built.
		if (webClientId.isNullOrEmpty()) {
			emitSignal(SIGNAL_FAILED, "Sign-in is not configured in this build.")
			return
		}

		val signInOption = GetSignInWithGoogleOption.Builder(webClientId).build()
		val request = GetCredentialRequest.Builder()
			.addCredentialOption(signInOption)
			.build()

		// Each call starts a new coroutine in a fresh scope. getCredential suspends while the
		// account chooser is on screen.
		CoroutineScope(Dispatchers.Main).launch {
			try {
				val credentialManager = CredentialManager.create(activity)
				val result = credentialManager.getCredential(activity, request)

				// createFrom parses the credential's data Bundle. A credential it cannot parse
				// throws and lands in the generic Exception branch, which names the exception
				// class.
				val idToken = GoogleIdTokenCredential.createFrom(result.credential.data).idToken
				if (idToken.isNullOrEmpty()) {
					emitSignal(SIGNAL_FAILED, "Google returned no ID token.")
				} else {
					emitSignal(SIGNAL_SUCCESS, idToken)
				}
			} catch (cancelled: GetCredentialCancellationException) {
				emitSignal(SIGNAL_FAILED, "cancelled")
			} catch (failure: GetCredentialException) {
				emitSignal(SIGNAL_FAILED, "${failure.javaClass.simpleName}: ${failure.message}")
			} catch (failure: Exception) {
				emitSignal(SIGNAL_FAILED, "${failure.javaClass.simpleName}: ${failure.message}")
			}
		}
	}

	@UsedByGodot
	fun sign_out() {
		val activity = getActivity() ?: return
		CoroutineScope(Dispatchers.Main).launch {
			try {
				val credentialManager = CredentialManager.create(activity)
				credentialManager.clearCredentialState(ClearCredentialStateRequest())
			} catch (_: Exception) {
				// Best-effort: failures while clearing credential state are ignored.
			}
		}
	}

	private fun readWebClientId(): String? {
		val activity = getActivity() ?: return null
		return try {
			val appInfo = activity.packageManager.getApplicationInfo(
				activity.packageName,
				PackageManager.GET_META_DATA
			)
			// metaData is null when the manifest declares no meta-data at all, and getString
			// returns null when the key is missing.
			appInfo.metaData?.getString(META_WEB_CLIENT_ID)
		} catch (_: Exception) {
			null
		}
	}
}
