/*
 * Checks the in-app review plugin against the review stub, which succeeds only while
 * com.android.vending is installed. review_flow_finished carries a success flag and an error text
 * that is empty on success, hence "(true, )".
 */
package com.norsavex

import com.norsavex.review.NorsavexReview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    private val host = PluginHost()
    private val review = host.plugin<NorsavexReview>()

    @Test
    fun runsTheReviewFlowWithThePlayStore() {
        host.install("com.android.vending")
        assertTrue(review.is_available())
        assertEquals(listOf("NorsavexReview.review_flow_finished(true, )"), host.run { review.request_review() })
    }

    @Test
    fun withoutThePlayStoreTheFlowFails() {
        assertFalse(review.is_available())
        assertEquals(listOf("NorsavexReview.review_flow_finished(false, The Play Store (com.android.vending) is not installed.)"),
            host.run { review.request_review() })
    }

    @Test
    fun aSecondRequestWhileOneRunsIsBusy() {
        host.install("com.android.vending")
        // Both calls run before the looper does, so the second call, made while the first is still
        // pending, finishes at once with busy, ahead of the first's success; the next request then
        // works again.
        assertEquals(listOf("NorsavexReview.review_flow_finished(false, busy)", "NorsavexReview.review_flow_finished(true, )"),
            host.run { review.request_review(); review.request_review() })
        assertEquals(listOf("NorsavexReview.review_flow_finished(true, )"), host.run { review.request_review() })
    }
}
