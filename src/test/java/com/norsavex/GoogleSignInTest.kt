/*
 * Checks the sign-in plugin against the credential provider stub, which answers with the device's
 * first Google account in an unsigned token. The success test decodes the token to compare its
 * email and aud claims with the account and the web client ID. The failure test expects one
 * message while the manifest lacks the web client ID, and another once it is set but no account
 * exists.
 */
package com.norsavex

import android.util.Base64
import com.norsavex.signin.NorsavexGoogleSignIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    private val host = PluginHost()
    private val signIn = host.plugin<NorsavexGoogleSignIn>()

    private fun signIn() = host.run { signIn.sign_in() }

    @Test
    fun signsInWithTheDevicesGoogleAccountAndSignsOut() {
        host.setManifestValue(NorsavexGoogleSignIn.META_WEB_CLIENT_ID, "web-client.apps")
        host.addGoogleAccount("player@example.com")
        val signal = signIn().single()
        val token = signal.removePrefix("NorsavexGoogleSignIn.sign_in_succeeded(").removeSuffix(")")
        // split(".")[1] is the claims part of header.claims.signature; URL_SAFE matches the stub's
        // URL-safe encoding.
        val claims = JSONObject(String(Base64.decode(token.split(".")[1], Base64.URL_SAFE)))
        assertEquals("player@example.com web-client.apps", claims.getString("email") + " " + claims.getString("aud"))
        assertEquals(listOf<String>(), host.run { signIn.sign_out() })
    }

    @Test
    fun failsWithoutTheWebClientIdOrAGoogleAccount() {
        assertEquals(listOf("NorsavexGoogleSignIn.sign_in_failed(Sign-in is not configured in this build.)"), signIn())
        host.setManifestValue(NorsavexGoogleSignIn.META_WEB_CLIENT_ID, "web-client.apps")
        assertEquals(listOf("NorsavexGoogleSignIn.sign_in_failed(NoCredentialException: No Google account on this device.)"),
            signIn())
    }
}
