package org.godotengine.godot.plugin;

import android.app.Activity;
import android.util.Log;

import org.godotengine.godot.Godot;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the Godot engine's plugin base class (part of the Godot stand-in; see Godot).
 */
public abstract class GodotPlugin {
	private static final String TAG = "GodotPlugin";
	private final Godot godot;

	public GodotPlugin(Godot godot) {
		this.godot = godot;
	}

	/** The host's Activity, or null when it has none. */
	protected Activity getActivity() {
		return godot.getActivity();
	}

	public abstract String getPluginName();

	public Set<SignalInfo> getPluginSignals() {
		return Collections.emptySet();
	}

	public void onMainRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * As in Godot: the signal must be declared by getPluginSignals() and the arguments must match
	 * its parameter count and types; otherwise it is logged and dropped.
	 */
	protected void emitSignal(String signalName, Object... signalArgs) {
		SignalInfo signal = null;
		for (SignalInfo info : getPluginSignals()) {
			if (info.getName().equals(signalName)) signal = info;
		}
		if (signal == null) {
			Log.w(TAG, getPluginName() + " did not declare signal " + signalName);
			return;
		}
		Class<?>[] types = signal.getParamTypes();
		if (types.length != signalArgs.length) {
			Log.w(TAG, "Signal " + signalName + " takes " + types.length + " arguments, not " + signalArgs.length);
			return;
		}
		for (int i = 0; i < types.length; i++) {
			if (!types[i].isInstance(signalArgs[i])) {
				Log.w(TAG, "Argument " + i + " of signal " + signalName + " is not a " + types[i].getName());
				return;
			}
		}
		godot.dispatchSignal(getPluginName(), signalName, signalArgs);
	}
}
