// Stand-in for Capacitor's PluginCall: the options of one call from the game's script, each
// object it resolved, in order, as the script would receive them, and its rejection.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.List;

public class PluginCall {

    private final JSObject data;
    private final List<JSObject> resolved = new ArrayList<>();
    private String rejected;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    /**
     * The option's value when it is a string, else null.
     */
    public String getString(String name) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : null;
    }

    public void resolve(JSObject data) {
        resolved.add(data);
    }

    public List<JSObject> getResolved() {
        return resolved;
    }

    public void reject(String message) {
        rejected = message;
    }

    /**
     * The message the call was rejected with, or null.
     */
    public String getRejected() {
        return rejected;
    }
}
