// Stand-in for Capacitor's Plugin: the base of a plug-in that the game's script calls.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {

    private Bridge bridge;
    private final Map<String, List<PluginCall>> listeners = new HashMap<>();

    public Bridge getBridge() {
        return bridge;
    }

    void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Keeps the call open under its eventName; each later event of that name resolves it again.
     */
    public void addListener(PluginCall call) {
        listeners.computeIfAbsent(call.getString("eventName"), k -> new ArrayList<>()).add(call);
    }

    protected void notifyListeners(String eventName, JSObject data) {
        for (PluginCall call : listeners.getOrDefault(eventName, new ArrayList<>())) {
            call.resolve(data);
        }
    }
}
