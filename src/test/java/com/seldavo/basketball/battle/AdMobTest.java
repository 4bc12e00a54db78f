/*
 * These tests drive the "adMob" plugin through a Script-built MainActivity under Robolectric. They
 * judge the plugin by what its calls resolve and by what it logs under the "admob" and "MobileAds"
 * tags. A new Script is built for each test. The first test asserts straight after that
 * construction that consent allows ads, that the SDK was initialized once and that a rewarded ad
 * loaded, so all of this must already have happened during startup.
 */
package com.seldavo.basketball.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.seldavo.sdk.admob.GoogleMobileAdsConsentManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
    private final Script script = new Script();

    /**
     * Returns the texts logged under the tag, in log order, so tests can count entries or compare
     * an exact sequence.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void startGathersConsentInitializesOnceAndLoadsARewardedAd() {
        assertTrue(GoogleMobileAdsConsentManager.getInstance(script.activity).canRequestAds());
        // The test counts the "initialize" entries rather than only checking one exists, which
        // pins initialization to exactly once.
        assertEquals(1, logs("MobileAds").stream().filter("initialize"::equals).count());
        assertTrue(logs("admob").contains("onAdLoaded"));
    }

    @Test
    public void showVideoRewardsThenReportsLoadingUntilTheNextAdLoads() {
        // Only first names the "showVideo" event, so it keeps listening. The assertion expects
        // first to hold two answers: its own success, then the refusal of second, which arrives
        // while the next ad is still loading.
        PluginCall first = new PluginCall(new JSObject().put("pluginName", "adMob").put("funcName", "showVideo").put("params", "{}").put("eventName", "showVideo"));
        PluginCall second = new PluginCall(new JSObject().put("pluginName", "adMob").put("funcName", "showVideo").put("params", "{}"));
        script.activity.getBridge().callPluginMethod("bridge", "invoke", first);
        script.activity.getBridge().callPluginMethod("bridge", "invoke", second);
        Script.idle();
        assertEquals("[{\"success\":true}, {\"success\":false,\"error\":\"loading ad video\"}]", first.getResolved().toString());
    }

    @Test
    public void loadsCallBackAndInterstitialsShow() throws Exception {
        PluginCall callback = script.invoke("adMob", "loadVideo", "{\"id\":1}", "adMob.callback");
        // Plugins._handlerCallback sends the request params back under "adMob.callback" with code
        // and msg added, so the id sent in comes back unchanged.
        assertEquals(0, Script.last(callback).getInt("code"));
        assertEquals(1, Script.last(callback).getInt("id"));
        // No event name is given here, but the callback listener from above still receives this
        // load's callback and sees id 2.
        script.invoke("adMob", "loadInterVideo", "{\"id\":2}", null);
        assertEquals(2, Script.last(callback).getInt("id"));
        PluginCall inter = script.invoke("adMob", "showInterVideo", "{}", "showInterVideo");
        // The expected error joins the listener callback's name and its message with a comma.
        assertEquals("onAdDismissedFullScreenContent,The ad was dismissed", Script.last(inter).getString("error"));
        script.invoke("adMob", "loadFreeVideo", "{\"id\":3}", null);
        assertEquals(3, Script.last(callback).getInt("id"));
        // The log is cleared so the list below holds only the free video's show sequence.
        ShadowLog.clear();
        script.invoke("adMob", "showFreeVideo", "{}", null);
        // Consent allows ads, so the dismissed ad is replaced.
        assertEquals(List.of("onAdShowedFullScreenContent", "The user earned the reward.", "onAdDismissedFullScreenContent", "onAdLoaded"), logs("admob"));
    }

    @Test
    public void answersSuccessForItsNamesOnly() throws Exception {
        for (String name : new String[]{"doLogin", "doLogout", "doPay", "setUserId"}) {
            // The method name is passed as the assertion message, so a failure names the method
            // that did not answer success.
            assertTrue(name, script.answer("adMob", name, "{\"user_id\":\"u1\"}").getBoolean("success"));
        }
        // The logged label and the user_id value are joined with no separator.
        assertTrue(logs("admob").contains("============================AdMobSdk user_idu1"));
        // An unknown method answers success false instead of throwing.
        assertEquals(false, script.answer("adMob", "nothing", "{}").getBoolean("success"));
    }
}
