package org.godotengine.godot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.godotengine.godot.plugin.GodotPlugin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Godot engine's Android host (the engine is not served as a package). It does
 * the host's part that the plugins rely on: it holds the Activity, creates every plugin that the
 * manifest's org.godotengine.plugin.v2.* meta-data names through its (Godot) constructor, hands
 * the activity's permission results to each plugin and passes each emitted signal to a listener,
 * where the engine would pass it to GDScript.
 */
public class Godot {
	private static final String TAG = "Godot";
	private static final String PLUGIN_PREFIX = "org.godotengine.plugin.v2.";

	/** Receives each signal that a plugin emits and Godot accepts. */
	public interface SignalListener {
		void onSignal(String pluginName, String signalName, Object[] args);
	}

	private final Context context;
	private final Map<String, GodotPlugin> plugins = new LinkedHashMap<>();
	private SignalListener signalListener;

	/** With an Activity the plugins see it; with any other context they see none. */
	public Godot(Context context) {
		this.context = context;
		Bundle metaData = null;
		try {
			metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Cannot read the manifest", e);
		}
		if (metaData == null) return;
		for (String key : metaData.keySet()) {
			if (!key.startsWith(PLUGIN_PREFIX)) continue;
			String className = metaData.getString(key);
			try {
				GodotPlugin plugin = (GodotPlugin) Class.forName(className)
						.getConstructor(Godot.class).newInstance(this);
				plugins.put(plugin.getPluginName(), plugin);
			} catch (ReflectiveOperationException | ClassCastException e) {
				Log.e(TAG, "Cannot create plugin " + key + " (" + className + ")", e);
			}
		}
	}

	public Activity getActivity() {
		return context instanceof Activity ? (Activity) context : null;
	}

	/** The created plugins by their plugin name. */
	public Map<String, GodotPlugin> getPlugins() {
		return Collections.unmodifiableMap(plugins);
	}

	public void setSignalListener(SignalListener listener) {
		signalListener = listener;
	}

	/** The activity's permission results, handed to every plugin. */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (GodotPlugin plugin : plugins.values()) {
			plugin.onMainRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/** Called by GodotPlugin.emitSignal once the signal has passed its checks. */
	public void dispatchSignal(String pluginName, String signalName, Object[] args) {
		if (signalListener != null) signalListener.onSignal(pluginName, signalName, args);
	}
}
