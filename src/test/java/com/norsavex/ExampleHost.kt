/*
 * Replays a text file of game calls and device changes against a PluginHost, printing each line,
 * then what it printed or the signals it caused. Each line goes through take, which splits it into
 * words. A line either changes the simulated device, passes time or answers the open permission
 * dialog, or it goes to call, which invokes a plugin method by reflection as GDScript would. An
 * error on one line is printed and the run goes on with the next line.
 */
package com.norsavex

import android.app.Notification
import android.app.NotificationManager
import org.godotengine.godot.plugin.UsedByGodot
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The example: does Godot's part and runs the game's calls from a file, one a line
 * (see example/calls.txt). Started only by name: mvn -q test -Dtest=ExampleHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    private val host = PluginHost()
    private val notifications = host.app.getSystemService(NotificationManager::class.java)!!

    @Test
    fun run() {
        // Lines are trimmed before the blank and # checks, so indented comments are skipped too.
        for (line in File(System.getProperty("calls", "example/calls.txt")).readLines().map { it.trim() }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            host.run {
                // The try sits inside host.run, so a failing line still lets the looper run and
                // still prints any signals it emitted before failing.
                try {
                    take(line)
                } catch (e: Exception) {
                    println("error: ${e.message ?: e.javaClass.simpleName}")
                }
            }.forEach { println(it) }
        }
    }

    private fun take(line: String) {
        // Quoted text keeps its spaces: `Plugin.schedule 1 60 "Egg hatched"` gives
        // Plugin.schedule, 1, 60 and Egg hatched. For a bare word group 1 is empty, so ifEmpty
        // takes the whole match. A quoted empty pair also has an empty group 1, so it yields the
        // two quote marks themselves.
        val words = Regex("\"([^\"]*)\"|(\\S+)").findAll(line).map { it.groupValues[1].ifEmpty { it.value } }.toList()
        // A missing word throws with its index, and the try in run prints that message.
        val arg = { i: Int -> words.getOrNull(i) ?: throw IllegalArgumentException("missing argument $i") }
        // words is never empty here, because blank lines were skipped and a trimmed non-blank line
        // holds at least one word.
        when (words[0]) {
            "wait" -> passTime(arg(1).toLong())
            "permission" -> require(host.answerPermission(arg(1) == "granted")) { "no permission dialog is open" }
            "device" -> when (arg(1)) {
                "account" -> host.addGoogleAccount(arg(2))
                "locale" -> host.setLocale(arg(2))
                "secure" -> host.setDeviceSecure(arg(2).toBooleanStrict())
                "install" -> host.install(arg(2))
                else -> throw IllegalArgumentException("unknown device state ${words[1]}")
            }
            "manifest" -> host.setManifestValue(arg(1), arg(2))
            else -> call(words[0], words.drop(1))
        }
    }

    /** The game's GDScript call: only a method marked @UsedByGodot, each argument as its parameter's type. */
    private fun call(target: String, args: List<String>) {
        // The target must be exactly Plugin.method; text with no dot or with more than one dot is
        // rejected.
        val (pluginName, methodName) = target.split(".").takeIf { it.size == 2 }
            ?: throw IllegalArgumentException("unknown line")
        val plugin = host.godot.plugins[pluginName] ?: throw IllegalArgumentException("no plugin $pluginName")
        val method = plugin.javaClass.methods.firstOrNull {
            it.name == methodName && it.parameterCount == args.size && it.isAnnotationPresent(UsedByGodot::class.java)
        } ?: throw IllegalArgumentException("$pluginName has no @UsedByGodot $methodName with ${args.size} arguments")
        // Only Int parameters are converted, and toInt throws NumberFormatException on text that
        // is not a number; every other parameter receives the raw string.
        val values: List<Any> = method.parameterTypes.zip(args).map { (type, value) -> if (type == Int::class.java) value.toInt() else value }
        val result = method.invoke(plugin, *values.toTypedArray())
        // Void.TYPE is primitive void, so only methods that return a value print "= result".
        if (method.returnType != Void.TYPE) println("= $result")
    }

    private fun passTime(seconds: Long) {
        // Notifications are snapshotted by id so that, after time passes, only ids that are new,
        // or whose Notification is not the same instance as before, are printed.
        val before = notifications.activeNotifications.associate { it.id to it.notification }
        host.passTime(seconds)
        for (shown in notifications.activeNotifications.filter { before[it.id] !== it.notification }) {
            val n = shown.notification
            println("notification ${shown.id} on ${n.channelId}: ${n.extras.getString(Notification.EXTRA_TITLE)}" +
                " | ${n.extras.getString(Notification.EXTRA_TEXT)}")
        }
    }
}
