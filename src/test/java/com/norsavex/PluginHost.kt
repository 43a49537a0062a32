package com.norsavex

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.AlarmManager
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Looper
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import java.util.Locale

/**
 * The host's part, for the tests and the example: an Activity (or none), the Godot stand-in that
 * creates the plugins from the manifest, the phone's state, and each signal recorded as
 * "Plugin.signal(args)".
 */
class PluginHost(val activity: Activity? = Robolectric.buildActivity(Activity::class.java).setup().get()) {
    val app = RuntimeEnvironment.getApplication()
    val signals = mutableListOf<String>()
    val godot: Godot
    private var waitedMillis = 0L

    init {
        // As on a device without the framework's credential service: Credential Manager then uses
        // the provider that the manifest names, the sign-in stand-in.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        godot = Godot(activity ?: app)
        godot.setSignalListener { plugin, signal, args -> signals += "$plugin.$signal(${args.joinToString()})" }
    }

    inline fun <reified T : GodotPlugin> plugin(): T = godot.plugins.values.filterIsInstance<T>().single()

    /** Lets the main looper run, as Godot's UI thread would. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Makes the call, lets the main looper run, and gives the signals that came of it. */
    fun run(call: () -> Unit): List<String> {
        signals.clear()
        call()
        idle()
        return signals.toList()
    }

    val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /** Time passes: each alarm that falls due fires. */
    fun passTime(seconds: Long) {
        waitedMillis += seconds * 1000
        val now = System.currentTimeMillis() + waitedMillis
        alarms.scheduledAlarms.filter { it.triggerAtMs <= now }.forEach { alarms.fireAlarm(it) }
        idle()
    }

    /** The player's answer at the pending permission dialog, handed to the plugins as Godot does. */
    fun answerPermission(granted: Boolean): Boolean {
        val request = shadowOf(activity ?: return false).lastRequestedPermission ?: return false
        val permissions = request.requestedPermissions
        if (granted) shadowOf(app).grantPermissions(*permissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        godot.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
        return true
    }

    fun addGoogleAccount(email: String) =
        shadowOf(AccountManager.get(app)).addAccount(Account(email, "com.google"))

    fun setLocale(tag: String) {
        val resources = (activity ?: app).resources
        val config = Configuration(resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) }
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    fun setDeviceSecure(secure: Boolean) =
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(secure)

    fun install(packageName: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })

    /** A meta-data value that the game's own manifest sets. */
    fun setManifestValue(name: String, value: String) =
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString(name, value)
}
