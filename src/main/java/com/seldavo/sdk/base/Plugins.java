package com.seldavo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;

import com.seldavo.dsbridge.bridgePlugin;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The base of every SDK plugin that PluginsManager loads. A plugin answers invoke and sends later
 * results to the game's script through bridgePlugin.dispatchEvent. The lifecycle calls do nothing
 * here; a plugin overrides the ones it needs.
 */
public abstract class Plugins {
    protected String name;
    /**
     * A bit mask that PluginsManager matches against the type asked for.
     */
    protected int pluginType;
    protected Activity mActivity;
    protected boolean isDebug;
    protected PluginsManager mPluginsManager;

    public Plugins(String name, int pluginType) {
        this.name = name;
        this.pluginType = pluginType;
    }

    /**
     * context is the Activity that starts the plugins.
     */
    public void init(Context context) {
        mActivity = (Activity) context;
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void setPluginsManager(PluginsManager pluginsManager) {
        mPluginsManager = pluginsManager;
    }

    /**
     * args is null when the script sent no JSON object. Returns the answer as JSON text.
     */
    public abstract String invoke(String method, JSONObject args);

    /**
     * Sends json, a JSON object, to the script's listeners of event.
     */
    public void notifyCapacitorJavascript(String event, String json) {
        bridgePlugin.dispatchEvent(event, json);
    }

    /**
     * Sends json, any JSON value, as {"value": json} to the listeners of "pluginName.event".
     */
    public void notifyJavascript(String pluginName, String event, String json) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("value", new JSONTokener(json).nextValue());
            bridgePlugin.dispatchEvent(pluginName + "." + event, ret.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends params back, with code and msg set, to the listeners of "name.callback", where name is
     * this plugin's name.
     */
    public void _handlerCallback(JSONObject params, int code, String msg) {
        try {
            JSONObject ret = (params != null) ? params : new JSONObject();
            ret.put("code", code);
            ret.put("msg", msg);
            bridgePlugin.dispatchEvent(name + ".callback", ret.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void setGameView(View view) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Returns true when the plugin has handled the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
