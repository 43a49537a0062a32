package com.norsavex.notify

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat

/**
 * Fires when a scheduled alarm hits. Builds + shows the notification on the
 * channel the scheduling call named ([NorsavexNotifications.channelIdFor]; see
 * EXTRA_CHANNEL), and taps open the game.
 */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getIntExtra(EXTRA_ID, 0)
        // A missing or empty title posts nothing.
        val title = intent.getStringExtra(EXTRA_TITLE) ?: return
        val body = intent.getStringExtra(EXTRA_BODY) ?: ""
        if (title.isEmpty()) return

        // Make sure the target channel exists before posting.
        val channelId = intent.getStringExtra(EXTRA_CHANNEL)?.takeIf { it.isNotEmpty() }
            ?: NorsavexNotifications.CHANNEL_ID
        val channelName = intent.getStringExtra(EXTRA_CHANNEL_NAME)?.takeIf { it.isNotEmpty() }
            ?: NorsavexNotifications.CHANNEL_NAME
        // This recreates the channel if it was deleted after scheduling. A null or empty channel
        // extra falls back to the default channel.
        NorsavexNotifications.ensureChannel(context, channelId, channelName)

        // Tap anywhere on the notification relaunches the game.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val contentIntent = launchIntent?.let {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Using the reminder id as the request code gives each notification its own tap intent
            // instead of sharing one slot.
            PendingIntent.getActivity(
                context, id, it,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_norsavex)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
        // With no launch intent the notification is still posted, just without a tap action.
        if (contentIntent != null) builder.setContentIntent(contentIntent)
        val notification = builder.build()

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // Posting failures are swallowed so the receiver never crashes the app.
        try {
            // Posting with an id that is already showing replaces that notification.
            nm?.notify(id, notification)
        } catch (_: Exception) {
        }
    }

    companion object {
        const val EXTRA_ID = "cf_id"
        const val EXTRA_TITLE = "cf_title"
        const val EXTRA_BODY = "cf_body"
        const val EXTRA_CHANNEL = "cf_channel"
        const val EXTRA_CHANNEL_NAME = "cf_channel_name"

        /** Reminder ids whose alarms cancel_all cancels. */
        val ALL_IDS = intArrayOf(
            1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008,
            2001,
            3001,
            4001, 4002,
            5001,
            6001, 6101,
            7001,
            8001
        )
    }
}
