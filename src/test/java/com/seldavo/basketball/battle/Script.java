package com.seldavo.basketball.battle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.seldavo.sdk.base.PluginsManager;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the game's script: starts MainActivity, then calls the "bridge" plugin's methods by name
 * with JSON options, as the script's messages do.
 */
public class Script {
    public final MainActivity activity;

    public Script() {
        // Each start loads the plugins anew, as a new process would.
        ReflectionHelpers.setStaticField(PluginsManager.class, "s_instance", null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls bridge.method and lets the main thread run; the call holds what it resolved.
     */
    public PluginCall call(String method, JSObject options) {
        PluginCall call = new PluginCall(options);
        activity.getBridge().callPluginMethod("bridge", method, call);
        idle();
        return call;
    }

    /**
     * bridge.invoke; with an eventName the call stays open as a listener of that event.
     */
    public PluginCall invoke(String pluginName, String funcName, String params, String eventName) {
        return call("invoke", new JSObject().put("pluginName", pluginName).put("funcName", funcName)
                .put("params", params).put("eventName", eventName));
    }

    /**
     * The plugin's answer to a bridge.invoke without an eventName.
     */
    public JSONObject answer(String pluginName, String funcName, String params) throws Exception {
        return new JSONObject(last(invoke(pluginName, funcName, params, null)).getString("result"));
    }

    public static JSObject last(PluginCall call) {
        List<JSObject> resolved = call.getResolved();
        return resolved.get(resolved.size() - 1);
    }
}
