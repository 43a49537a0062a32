/*
 * Checks the privacy options plugin; its status numbers 0, 1 and 2 match the ordinals of the
 * stub's UNKNOWN, NOT_REQUIRED and REQUIRED. Under the default locale the status is expected to be
 * 1, and it becomes 2 for a German region. Where the form is required it closes without an error
 * argument. Each test builds its own host, because one needs a host with no Activity.
 */
package com.norsavex

import com.norsavex.privacy.NorsavexPrivacyOptions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacyOptionsTest {

    @Test
    fun privacyOptionsAreRequiredInTheEea() {
        val host = PluginHost()
        val privacy = host.plugin<NorsavexPrivacyOptions>()
        assertEquals(1, privacy.get_privacy_options_requirement_status())
        host.setLocale("de-DE")
        assertEquals(2, privacy.get_privacy_options_requirement_status())
    }

    @Test
    fun showsTheFormWhereItIsRequired() {
        val host = PluginHost()
        host.setLocale("fr-FR")
        assertEquals(listOf("NorsavexPrivacyOptions.privacy_form_closed()"),
            host.run { host.plugin<NorsavexPrivacyOptions>().show_privacy_options_form() })
    }

    @Test
    fun withNoActivityTheStatusIsUnknownAndTheFormFails() {
        val host = PluginHost(activity = null)
        val privacy = host.plugin<NorsavexPrivacyOptions>()
        assertEquals(0, privacy.get_privacy_options_requirement_status())
        privacy.show_privacy_options_form()
        assertEquals(listOf("NorsavexPrivacyOptions.privacy_form_closed(No activity available.)"), host.signals)
    }
}
