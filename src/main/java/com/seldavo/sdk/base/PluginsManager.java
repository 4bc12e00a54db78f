/*
 * Loads a fixed set of plugin classes by reflection into one list, then acts as the single point
 * through which the app reaches them. Calls pick plugins either by exact name or by a bit mask
 * tested against each plugin's type, and pass a method name plus a JSON string that is parsed once
 * per call. Lifecycle events, views and activity results are forwarded to every loaded plugin in
 * load order. The splash helpers build small JSON payloads and send them to the plugin named
 * "local". The list is filled only in the constructor, so a class that fails to load stays absent
 * for the life of the manager.
 */
package com.seldavo.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

public class PluginsManager {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static PluginsManager s_instance = null;
    /**
     * Plugins in load order, which sets the order of every broadcast and makes the earliest match
     * win in getPluginName, getPlugin and onBackPressed.
     */
    private ArrayList<Plugins> _pluginsList = null;
    private static String TAG = "PluginsManager";

    public static PluginsManager getInstance() {
        if (s_instance == null) {
            s_instance = new PluginsManager();
        }
        return s_instance;
    }

    public PluginsManager() {
        super();
        // The initial capacity of 5 matches the five classes loaded below, and the list still
        // grows if more are added.
        _pluginsList = new ArrayList<Plugins>(5);
        loadPlugin("com.seldavo.sdk.shushu.Plugins");
        loadPlugin("com.seldavo.sdk.admob.Plugins");
        loadPlugin("com.seldavo.sdk.googlePlay.Plugins");
        loadPlugin("com.seldavo.sdk.firebase.Plugins");
        loadPlugin("com.seldavo.sdk.adjust.Plugins");
        Log.d(TAG, "load plugins completed========================" + _pluginsList.size());
    }

    /**
     * Keeps plugins whose type shares at least one bit with the mask and joins their names with
     * "#". Example: types 1, 2 and 3 named a, b and c, with type 2, give "b#c". No match or a type
     * of 0 gives "".
     */
    public String getPluginNames(int type) {
        Log.d(TAG, "getPluginNames========================" + type);
        StringBuffer ret = new StringBuffer();
        for (Plugins p : _pluginsList) {
            if ((p.pluginType & type) != 0) {
                // Puts a separator before every name except the first.
                if (ret.length() > 0) {
                    ret.append("#");
                }
                ret.append(p.name);
            }
        }
        Log.d(TAG, "getPluginNames get result with :::" + ret.toString());
        return ret.toString();
    }

    /**
     * Returns the first plugin in load order whose type overlaps the mask, or "" when none does.
     */
    public String getPluginName(int type) {
        Log.d(TAG, "getPluginName========================" + type);
        for (Plugins p : _pluginsList) {
            if ((p.pluginType & type) != 0) {
                return p.name;
            }
        }
        return "";
    }

    /**
     * The parsed JSONObject is shared by all matching plugins, so a change one plugin makes is
     * seen by the next. Empty or unparseable data leaves it null, and the plugins are still called
     * with null. An exception from one plugin is logged and the loop continues. Return values are
     * discarded.
     */
    public void invokeWithType(int pluginType, String method, String jsonData) {
        Log.d(TAG, String.format("=================================invokeWithType %s %s %s ", pluginType, method, jsonData));
        JSONObject jsonObject = null;
        try {
            if (jsonData.length() > 0) {
                jsonObject = new JSONObject(jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Plugins p : _pluginsList) {
            if ((p.pluginType & pluginType) != 0) {
                try {
                    p.invoke(method, jsonObject);
                } catch (Exception e) {
                    Log.e(TAG, String.format("invokeWithType %s %s %s, error: %s", pluginType, method, jsonData, e.getMessage()));
                }
            }
        }
    }

    /**
     * Parses the data the same way as invokeWithType but calls one plugin, found by exact name,
     * and returns its result. Returns "" when the name is unknown or the call throws.
     */
    public String invokePlugin(String name, String method, String jsonData) {
        Log.d(TAG, String.format("=================================invokePlugin %s %s %s ", name, method, jsonData));
        JSONObject jsonObject = null;
        try {
            if (jsonData.length() > 0) {
                jsonObject = new JSONObject(jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Plugins p = getPlugin(name);
        if (p != null) {
            try {
                return p.invoke(method, jsonObject);
            } catch (Exception e) {
                Log.e(TAG, String.format("invokePlugin %s %s %s, error: %s", name, method, jsonData, e.getMessage()));
            }
        }
        return "";
    }

    /**
     * Builds the class with its no-argument constructor and links it back to this manager before
     * adding it. A missing class, a failed cast or a constructor error is logged and the plugin is
     * skipped.
     */
    private void loadPlugin(String className) {
        try {
            Class objClass = Class.forName(className);
            Plugins p = (Plugins) objClass.newInstance();
            p.setPluginsManager(this);
            _pluginsList.add(p);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "loadPlugin error:" + className);
        }

    }

    /**
     * Uses a case-sensitive match, and when names repeat the first loaded plugin is returned.
     */
    private Plugins getPlugin(String name) {
        for (Plugins p : _pluginsList) {
            if (name.equals(p.name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * None of the forwarding loops catch exceptions, so a throw from one plugin stops the plugins
     * after it from being called.
     */
    public void init(Context context) {
        for (Plugins p : _pluginsList) {
            p.init(context);
        }
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        for (Plugins p : _pluginsList) {
            p.setGLSurfaceView(view);
        }
    }

    public void setGameView(View view) {
        for (Plugins p : _pluginsList) {
            p.setGameView(view);
        }
    }

    public void onResume() {
        for (Plugins p : _pluginsList) {
            p.onResume();
        }
    }

    public void onPause() {
        for (Plugins p : _pluginsList) {
            p.onPause();
        }
    }

    public void onDestroy() {
        for (Plugins p : _pluginsList) {
            p.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (Plugins p : _pluginsList) {
            p.onNewIntent(intent);
        }
    }

    public void onRestart() {
        for (Plugins p : _pluginsList) {
            p.onRestart();
        }
    }

    public void onStart() {
        for (Plugins p : _pluginsList) {
            p.onStart();
        }
    }

    public void onStop() {
        for (Plugins p : _pluginsList) {
            p.onStop();
        }
    }

    /**
     * Stops at the first plugin that returns true, so later plugins are not asked. True reports
     * the back press as handled.
     */
    public boolean onBackPressed() {
        for (Plugins p : _pluginsList) {
            if (p.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (Plugins p : _pluginsList) {
            p.onConfigurationChanged(newConfig);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (Plugins p : _pluginsList) {
            p.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (Plugins p : _pluginsList) {
            p.onSaveInstanceState(outState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Plugins p : _pluginsList) {
            p.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The splash helpers all target "local". If no loaded plugin has that name, invokePlugin
     * returns "" and nothing happens.
     */
    public void hideSplash() {
        Log.d(TAG, "=================================hideSplash ");
        this.invokePlugin("local", "hideSplash", "{}");
    }

    public void setSplashFontColor(int color) {
        // The color goes out as a signed decimal, so 0xFF000000 is sent as -16777216.
        this.invokePlugin("local", "setFontColor", String.format("{\"color\":%d}", color));
    }

    /**
     * For {"a","b"} this sends {"tips":["a","b"]}. An empty array sends {"tips":[]}. Each tip is
     * quoted as a JSON string.
     */
    public void setSplashTips(String[] tips) {
        StringBuffer tipsFormat = new StringBuffer();
        for (int i = 0, n = tips.length; i < n; i++) {
            tipsFormat.append("," + JSONObject.quote(tips[i]));
        }
        String joinedTips = tipsFormat.toString();
        if (joinedTips.length() > 0) {
            // Each tip got a leading comma, so dropping the first character removes the single
            // extra comma.
            joinedTips = joinedTips.substring(1);
        }
        this.invokePlugin("local", "setTips", String.format("{\"tips\":[%s]}", joinedTips));
    }

    public void setSplashBgColor(int color) {
        this.invokePlugin("local", "bgColor", String.format("{\"color\":%d}", color));
    }

    public void setSplashLoading(int progress) {
        this.invokePlugin("local", "loading", String.format("{\"percent\":%d}", progress));
    }

    public void showSplashTextInfo(boolean isShow) {
        // Writes an unquoted JSON boolean, not a string.
        this.invokePlugin("local", "showTextInfo", String.format("{\"show\":%s}", (isShow) ? "true" : "false"));
    }
}
