package com.seldavo.sdk.sdks;

import com.seldavo.sdk.base.PluginsManager;

/**
 * The entry that bridgePlugin looks up by name to reach the SDK plugins.
 */
public class PluginWrapper {

    public static String invoke(String pluginName, String funcName, String params) {
        return PluginsManager.getInstance().invokePlugin(pluginName, funcName, params);
    }
}
