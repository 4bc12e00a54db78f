/*
 * These tests exercise the "bridge" plugin's echo, call and invoke methods, and event delivery
 * through bridgePlugin.dispatchEvent. They also check how PluginsManager finds plugins by type bit
 * mask and by name, and how it copes with bad input. Everything runs against a Script-built
 * MainActivity, and results are read from PluginCall resolutions, which keep every resolve in
 * order.
 */
package com.seldavo.basketball.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.seldavo.dsbridge.bridgePlugin;
import com.seldavo.sdk.base.PluginsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Script script = new Script();

    private JSObject call(String funcName) {
        // Sends the funcName through the bridge's "call" method and returns the newest resolution.
        return Script.last(script.call("call", new JSObject().put("funcName", funcName)));
    }

    @Test
    public void echoResolvesTheValueAndLogsIt() throws Exception {
        PluginCall call = script.call("echo", new JSObject().put("value", "hi"));
        assertEquals("hi", Script.last(call).getString("value"));
        // Besides resolving the value, echo logs it under the "Echo" tag.
        assertEquals("hi", ShadowLog.getLogsForTag("Echo").get(0).msg);
    }

    @Test
    public void callResolvesTheKnownValues() throws Exception {
        assertEquals("en_US", call("Main.getLocale").getString("result"));
        assertEquals("android-206f-4bd9", call("Main.getDeviceId").getString("result"));
        assertEquals("android-95598d644694", call("Services.getUserId").getString("result"));
        assertEquals("android-name", call("Services.getUserName").getString("result"));
        JSObject listed = call("Data.saveData");
        assertEquals("Data.saveData", listed.getString("funcName"));
        // An unknown funcName is resolved back without a result key; it is not rejected.
        assertFalse(listed.has("result"));
        // A request with no funcName is rejected with this message.
        assertEquals("funcName is missing", script.call("call", new JSObject()).getRejected());
    }

    @Test
    public void invokeResolvesThePluginsAnswer() throws Exception {
        // The resolution echoes pluginName, funcName and params, and carries the plugin's answer
        // as JSON text in "result", which has to be parsed a second time.
        JSObject ret = Script.last(script.invoke("googlePlay", "isSignedIn", "{}", null));
        assertEquals("googlePlay", ret.getString("pluginName"));
        assertEquals("isSignedIn", ret.getString("funcName"));
        assertEquals("{}", ret.getString("params"));
        assertEquals(true, new JSONObject(ret.getString("result")).getBoolean("success"));
    }

    @Test
    public void invokeWithAnEventNameListensForThatEvent() throws Exception {
        PluginCall call = script.invoke("googlePlay", "isSignedIn", "{}", "gameEvent");
        // Naming an event means nothing resolves at once; the call collects only dispatches of
        // that event.
        assertTrue(call.getResolved().isEmpty());
        bridgePlugin.dispatchEvent("otherEvent", "{\"n\":1}");
        bridgePlugin.dispatchEvent("gameEvent", "{\"n\":2}");
        // The otherEvent dispatch is ignored, so exactly one resolution arrives, from gameEvent.
        assertEquals(1, call.getResolved().size());
        assertEquals(2, Script.last(call).getInt("n"));
    }

    @Test
    public void managerFindsPluginsByTypeAndName() {
        PluginsManager manager = PluginsManager.getInstance();
        // -1 has every bit set, so it matches all four plugins, whose names are joined with "#".
        assertEquals("adMob#googlePlay#firebase#adjust", manager.getPluginNames(-1));
        // Mask 3 gives googlePlay and 128 gives adMob, while 4 matches nothing and gives an empty
        // string.
        assertEquals("googlePlay", manager.getPluginName(3));
        assertEquals("adMob", manager.getPluginName(128));
        assertEquals("", manager.getPluginName(4));
        // A name that no loaded plugin has answers an empty string instead of throwing.
        assertEquals("", manager.invokePlugin("local", "hideSplash", "{}"));
        // The splash calls need only return without throwing.
        manager.hideSplash();
        manager.setSplashTips(new String[]{"a", "b"});
        manager.setSplashLoading(50);
    }

    @Test
    public void invokeWithTypeReachesEveryPluginOfThatType() throws Exception {
        script.answer("adjust", "setAdjustEventMap", "{\"value\":{\"purchase\":\"tokP\"}}");
        PluginCall consume = script.invoke("googlePlay", "Purchase.initializePayments", "{}", "Purchase.consumePurchase");
        int tracked = com.adjust.sdk.Adjust.getTrackedEvents().size();
        // The mask 3 | 512 = 515 is expected to reach googlePlay, which reports consumeStatus
        // Error, and adjust, which tracks exactly one more purchase event.
        PluginsManager.getInstance().invokeWithType(3 | 512, "onPayResult", "{\"success\":1,\"price\":100}");
        assertEquals("Error", Script.last(consume).getString("consumeStatus"));
        assertEquals(tracked + 1, com.adjust.sdk.Adjust.getTrackedEvents().size());
    }

    @Test
    public void badJsonReachesPluginsAsNullAndAThrowingPluginIsSkipped() {
        PluginsManager manager = PluginsManager.getInstance();
        // Params that do not parse reach the plugin as null, and adMob logs that.
        manager.invokePlugin("adMob", "setUserId", "not json");
        assertTrue(ShadowLog.getLogsForTag("admob").stream().anyMatch(log -> log.msg.contains("params is null")));
        // googlePlay and then adjust both throw on the null params, and each is logged.
        manager.invokeWithType(-1, "onPayResult", "not json");
        // invokeWithType carries on past a plugin that throws and logs each failure under
        // "PluginsManager", so two plugins throwing give two error lines.
        assertEquals(2, ShadowLog.getLogsForTag("PluginsManager").stream()
                .filter(log -> log.msg.startsWith("invokeWithType") && log.msg.contains("error")).count());
    }

    @Test
    public void backPressNoPluginHandlesFinishesTheActivity() {
        // No plugin claims the press, so MainActivity falls back to the default behaviour, which
        // finishes the Activity.
        script.activity.onBackPressed();
        assertTrue(script.activity.isFinishing());
    }
}
