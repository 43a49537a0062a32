package com.norsavex.notify

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot

/**
 * Local (on-device) notifications. AlarmManager schedules a NotificationReceiver
 * broadcast; the receiver builds + shows the notification. No push server, no Firebase.
 *
 * Each reminder category posts to its own NotificationChannel. The GDScript side
 * passes a category key alongside each reminder; the channel id is derived via
 * [channelIdFor] and baked into the PendingIntent so [NotificationReceiver.onReceive]
 * can post into the right channel.
 */
class NorsavexNotifications(godot: Godot) : GodotPlugin(godot) {

    override fun getPluginName(): String = PLUGIN_NAME

    /** "permission_result" emits the granted bool on Android 13+ (from the real
     *  POST_NOTIFICATIONS system dialog). Pre-13 it emits whether notifications
     *  are enabled. */
    override fun getPluginSignals(): Set<SignalInfo> = mutableSetOf(
        SignalInfo(SIGNAL_PERMISSION, Boolean::class.javaObjectType)
    )

    /** True when notifications are enabled and, on Android 13+, POST_NOTIFICATIONS is granted. */
    @UsedByGodot
    fun has_permission(): Boolean {
        val act = activity ?: return false
        return when {
            // Before Android 13 there is no runtime permission, so only the app-level notification
            // switch matters.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ->
                notificationsEnabled(act)
            else -> ContextCompat.checkSelfPermission(
                act, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED && notificationsEnabled(act)
        }
    }

    private fun notificationsEnabled(ctx: Context): Boolean =
        (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
            ?.areNotificationsEnabled() ?: false

    /** Show the real system permission prompt (Android 13+). Result fires the
     *  `permission_result` signal. On older Android, or when already granted,
     *  the signal fires right away. */
    @UsedByGodot
    fun request_permission() {
        // Without an activity the signal still fires, with false, so a caller waiting on it is not
        // left hanging.
        val act = activity ?: run { emitSignal(SIGNAL_PERMISSION, false); return }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            emitSignal(SIGNAL_PERMISSION, has_permission())
            return
        }
        if (has_permission()) {
            emitSignal(SIGNAL_PERMISSION, true)
            return
        }
        ActivityCompat.requestPermissions(
            act, arrayOf(Manifest.permission.POST_NOTIFICATIONS), PERM_REQUEST_CODE
        )
    }

    override fun onMainRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?
    ) {
        // This callback receives every permission result for the activity, so only the code sent
        // by request_permission is handled.
        if (requestCode != PERM_REQUEST_CODE) return
        // Only one permission was requested, so only the first result counts. A null or empty
        // result, as when the request is interrupted, counts as denied.
        emitSignal(
            SIGNAL_PERMISSION,
            grantResults != null && grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
        )
    }

    /** Schedule (or replace) reminder [id] to fire [delay_seconds] from now in the
     *  default "Reminders" channel. Use [schedule_in] to pick a category channel. */
    @UsedByGodot
    fun schedule(id: Int, delay_seconds: Int, title: String, body: String) {
        scheduleInternal(id, delay_seconds, title, body, "")
    }

    /** Schedule reminder [id], routed to the NotificationChannel for GDScript
     *  [category] (see [channelIdFor]). Empty/unknown keys post to the default
     *  "Reminders" channel, the same channel [schedule] uses. */
    @UsedByGodot
    fun schedule_in(id: Int, delay_seconds: Int, title: String, body: String, category: String) {
        scheduleInternal(id, delay_seconds, title, body, category)
    }

    private fun scheduleInternal(id: Int, delaySeconds: Int, title: String, body: String, channelKey: String) {
        val act = activity ?: return
        val ctx = act.applicationContext ?: return
        // A non-positive delay returns without scheduling and without cancelling, so any alarm
        // already set for this id stays in place.
        if (delaySeconds <= 0) return

        val channelId = channelIdFor(channelKey)
        val channelName = channelNameFor(channelKey)
        ensureChannel(ctx, channelId, channelName)

        val alarm = ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // The 1000L makes the product a Long, so large delays don't overflow Int. For example,
        // 3000000 s gives 3000000000 ms, which is above Int.MAX_VALUE.
        val triggerAtMillis = System.currentTimeMillis() + delaySeconds * 1000L
        // RTC_WAKEUP follows the wall clock and wakes the device. setAndAllowWhileIdle lets the
        // alarm fire during Doze, but the system may deliver it late.
        alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis,
            pendingIntent(ctx, id, title, body, channelId, channelName))
    }

    /** Cancel a scheduled reminder and dismiss it if already showing. */
    @UsedByGodot
    fun cancel(id: Int) {
        val act = activity ?: return
        val ctx = act.applicationContext ?: return
        val alarm = ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // Extras don't take part in PendingIntent matching; the request code (id)
        // and receiver class identify the scheduled alarm.
        alarm.cancel(pendingIntent(ctx, id, "", "", "", ""))
        (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(id)
    }

    /** Cancel every reminder we know about. */
    @UsedByGodot
    fun cancel_all() {
        val act = activity ?: return
        val ctx = act.applicationContext ?: return
        val alarm = ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        // Only ids listed in ALL_IDS lose their alarms. cancelAll below still dismisses every
        // notification already shown.
        for (id in NotificationReceiver.ALL_IDS) {
            alarm?.cancel(pendingIntent(ctx, id, "", "", "", ""))
        }
        (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
    }

    private fun pendingIntent(
        ctx: Context, id: Int, title: String, body: String, channelId: String, channelName: String
    ): PendingIntent {
        val intent = Intent(ctx, NotificationReceiver::class.java).apply {
            putExtra(NotificationReceiver.EXTRA_ID, id)
            putExtra(NotificationReceiver.EXTRA_TITLE, title)
            putExtra(NotificationReceiver.EXTRA_BODY, body)
            putExtra(NotificationReceiver.EXTRA_CHANNEL, channelId)
            putExtra(NotificationReceiver.EXTRA_CHANNEL_NAME, channelName)
        }
        // Request code = id so each reminder has its own PendingIntent slot.
        return PendingIntent.getBroadcast(
            ctx, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {
        const val PLUGIN_NAME = "NorsavexNotifications"
        const val SIGNAL_PERMISSION = "permission_result"
        const val PERM_REQUEST_CODE = 7341

        /** Default channel, used by [schedule] and as the fallback for any key
         *  not in CHANNELS. */
        const val CHANNEL_NAME = "Reminders"
        const val CHANNEL_ID = "norsavex_reminders"

        /**
         * GDScript reminder key -> human-visible channel name ([channelNameFor]);
         * the channel id is derived by [channelIdFor]. Unknown keys, including "",
         * fall back to [CHANNEL_ID]/[CHANNEL_NAME].
         */
        private val CHANNELS = mapOf(
            "hatch" to "Hatchery",
            "quest" to "Quests",
            "dungeon" to "Dungeons",
            "raid" to "Raids",
            "nap" to "Naps",
            "farm" to "The Gardens",
            "ranch" to "The Ranch",
            "comeback" to "Your colony",
            "voyage" to "Voyages"
        )

        /**
         * For example, "raid" gives "norsavex_raid" and an unknown "boss" gives
         * "norsavex_reminders". Renaming a key yields a new channel id.
         */
        fun channelIdFor(key: String): String =
            if (CHANNELS.containsKey(key)) "norsavex_$key" else CHANNEL_ID

        fun channelNameFor(key: String): String = CHANNELS[key] ?: CHANNEL_NAME

        /**
         * Creates the channel on Android 8+ if it doesn't exist yet; an existing
         * channel is left as is.
         */
        fun ensureChannel(ctx: Context, channelId: String, channelName: String) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
            // An existing channel returns early here, so a renamed entry in CHANNELS never changes
            // the name on devices that already created that channel.
            if (nm.getNotificationChannel(channelId) != null) return
            nm.createNotificationChannel(NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT
            ).apply { description = "Reminders from your colony" })
        }
    }
}
