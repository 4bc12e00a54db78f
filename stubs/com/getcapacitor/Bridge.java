// Stand-in for Capacitor's Bridge: holds the registered plug-ins and carries the script's calls to
// them.
package com.getcapacitor;

import android.os.Handler;
import android.os.Looper;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Plugin> plugins = new HashMap<>();

    Bridge(List<Class<? extends Plugin>> pluginClasses) {
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.setBridge(this);
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void executeOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * As a message from the script does: finds the plug-in by its @CapacitorPlugin name and calls
     * its @PluginMethod of that name.
     */
    public void callPluginMethod(String pluginId, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginId);
        try {
            Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
            if (!method.isAnnotationPresent(PluginMethod.class)) {
                throw new NoSuchMethodException(methodName);
            }
            method.invoke(plugin, call);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
