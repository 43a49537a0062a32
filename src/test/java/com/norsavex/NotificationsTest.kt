/*
 * Checks the notifications plugin in four areas: permission requests answered through
 * PluginHost.answerPermission, reminders scheduled as alarms and posted when host.passTime fires
 * them, cancelling, and the receiver's handling of intents without a title. shown sorts the active
 * notifications, so the assertions do not depend on posting order.
 */
package com.norsavex

import android.app.NotificationManager
import android.content.Intent
import com.norsavex.notify.NorsavexNotifications
import com.norsavex.notify.NotificationReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val host = PluginHost()
    private val notifications = host.plugin<NorsavexNotifications>()
    private val manager = host.app.getSystemService(NotificationManager::class.java)!!

    /** Each shown notification as "id channel channelName title". */
    private fun shown() = manager.activeNotifications.map {
        // The channel name is read back from the manager, so the assertions also check the name
        // the channel was created with.
        val n = it.notification
        "${it.id} ${n.channelId} ${manager.getNotificationChannel(n.channelId)!!.name} " +
            n.extras.getString("android.title")
    }.sorted()

    @Test
    fun asksForThePermissionAndReportsTheAnswer() {
        assertFalse(notifications.has_permission())
        notifications.request_permission()
        assertTrue(host.answerPermission(true))
        // Read straight from host.signals: the answer reaches the plugin synchronously through
        // Godot.onRequestPermissionsResult, and the test expects the signal without letting the
        // looper run.
        assertEquals(listOf("NorsavexNotifications.permission_result(true)"), host.signals)
        assertTrue(notifications.has_permission())
    }

    @Test
    fun ignoresOtherRequestCodesAndCountsAnEmptyResultAsDenied() {
        // Code 1 is not PERM_REQUEST_CODE, so even a granted result (0 is PERMISSION_GRANTED) must
        // emit nothing.
        notifications.onMainRequestPermissionsResult(1, arrayOf(), intArrayOf(0))
        assertEquals(listOf<String>(), host.signals)
        // Empty result arrays, which Android gives when a request is interrupted, must count as
        // denied.
        notifications.onMainRequestPermissionsResult(NorsavexNotifications.PERM_REQUEST_CODE, arrayOf(), intArrayOf())
        assertEquals(listOf("NorsavexNotifications.permission_result(false)"), host.signals)
    }

    @Test
    fun postsEachReminderWhenItsAlarmFiresOnItsCategorysChannel() {
        // The expectations below assign the channels. schedule has no category and lands on
        // norsavex_reminders; category raid gets its own Raids channel, while boss falls back to
        // reminders.
        notifications.schedule(1001, 60, "Eggs", "Your egg hatched")
        notifications.schedule_in(2001, 120, "Raid", "The raid is ready", "raid")
        notifications.schedule_in(3001, 120, "Boss", "A boss appeared", "boss")
        // Time adds up across calls: at 60 s only the first alarm is due, and at 120 s the other
        // two fire.
        host.passTime(60)
        assertEquals(listOf("1001 norsavex_reminders Reminders Eggs"), shown())
        host.passTime(60)
        assertEquals(listOf("1001 norsavex_reminders Reminders Eggs", "2001 norsavex_raid Raids Raid",
            "3001 norsavex_reminders Reminders Boss"), shown())
    }

    @Test
    fun aDelayOfZeroOrLessLeavesTheSetAlarmInPlace() {
        notifications.schedule(1001, 60, "Eggs", "Your egg hatched")
        // Delays of 0 and -5 must neither replace id 1001's alarm nor add one, so a single alarm
        // fires with the first title.
        notifications.schedule(1001, 0, "Now", "")
        notifications.schedule(1002, -5, "Never", "")
        assertEquals(1, host.alarms.scheduledAlarms.size)
        host.passTime(60)
        assertEquals(listOf("1001 norsavex_reminders Reminders Eggs"), shown())
    }

    @Test
    fun cancelRemovesTheAlarmAndDismissesTheShownNotification() {
        notifications.schedule(1001, 60, "Eggs", "Your egg hatched")
        host.passTime(60)
        // After id 1001 was shown and then rescheduled, cancel(1001) must both drop the new alarm
        // and dismiss the shown notification, leaving only 1002's alarm.
        notifications.schedule(1001, 60, "Eggs", "Again")
        notifications.schedule(1002, 60, "Nap", "Nap time")
        notifications.cancel(1001)
        assertEquals(listOf<String>(), shown())
        assertEquals(1, host.alarms.scheduledAlarms.size)
        // 1002 fires here; cancel_all must then dismiss it and remove 2001's pending alarm.
        host.passTime(60)
        notifications.schedule(2001, 60, "Raid", "The raid is ready")
        notifications.cancel_all()
        assertEquals(listOf<String>(), shown())
        assertEquals(0, host.alarms.scheduledAlarms.size)
    }

    @Test
    fun theReceiverPostsNothingWithoutATitle() {
        val receiver = NotificationReceiver()
        // One intent has no title and the other an empty one; neither may post.
        receiver.onReceive(host.app, Intent().putExtra(NotificationReceiver.EXTRA_ID, 1))
        receiver.onReceive(host.app, Intent().putExtra(NotificationReceiver.EXTRA_ID, 2)
            .putExtra(NotificationReceiver.EXTRA_TITLE, ""))
        assertEquals(listOf<String>(), shown())
    }
}
