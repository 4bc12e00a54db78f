/*
 * These tests check the "adjust" plugin against the state recorded by Adjust. They read tracked
 * events from Adjust.getTrackedEvents and push attribution in through Adjust.sendAttribution. They
 * also advance the main looper so that the delayed first session goes out. The helpers call invoke
 * with no event name and read back the plugin's raw answer text.
 */
package com.seldavo.basketball.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.getcapacitor.PluginCall;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {
    private final Script script = new Script();

    private String answer(String funcName, String params) throws Exception {
        // Returns the answer exactly as the plugin gave it, so a bare adid and a JSON object can
        // both be compared as plain strings.
        return Script.last(script.invoke("adjust", funcName, params, null)).getString("result");
    }

    private static AdjustEvent lastEvent() {
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        // Throws if nothing has been tracked yet, so callers use it only after an event is
        // expected.
        return events.get(events.size() - 1);
    }

    private static void attribute(String trackerName, String clickLabel, String network) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = trackerName;
        attribution.clickLabel = clickLabel;
        attribution.network = network;
        // Only the three fields the plugin reads are set. The tests expect this attribution to
        // reach the script's listeners.
        Adjust.sendAttribution(attribution);
    }

    private static void firstSessionGoesOut() {
        // Six seconds of main-looper time covers the delay before the first session, after which
        // an adid exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void startsOnceAndAnswersTheBareAdidOfTheFirstSession() throws Exception {
        firstSessionGoesOut();
        String adid = Adjust.getAdid();
        assertNotNull(adid);
        // The answer is the adid on its own, not wrapped in JSON.
        assertEquals(adid, answer("GetAdjustAdId", "{}"));
        // Calling adjustInitDelay after startup must not start the SDK again. The adid checked
        // after the next delay has to stay the same.
        answer("adjustInitDelay", "{}");
        firstSessionGoesOut();
        assertEquals(adid, Adjust.getAdid());
        assertEquals("{\"success\":false}", answer("nothing", "{}"));
    }

    @Test
    public void eventsAreTrackedThroughTheEventMap() throws Exception {
        // Setting the map tracks the "active" token at once. "lose" maps to an empty token, which
        // is shown below to track nothing.
        answer("setAdjustEventMap", "{\"value\":{\"active\":\"tokA\",\"register\":\"tokR\",\"purchase\":\"tokP\",\"win\":\"tokW\",\"lose\":\"\"}}");
        assertEquals("tokA", lastEvent().eventToken);

        answer("onUserRegister", "{\"name\":\"google\"}");
        assertEquals("tokR", lastEvent().eventToken);
        // The register name is passed on as the callback parameter loginType.
        assertEquals(Map.of("loginType", "google"), lastEvent().callbackParameters);

        answer("onPayResult", "{\"success\":1,\"price\":199,\"priceType\":\"USD\",\"orderId\":\"o9\"}");
        assertEquals("tokP", lastEvent().eventToken);
        // The price is in hundredths: 199 becomes revenue 1.99.
        assertEquals(1.99, lastEvent().revenue, 1e-9);
        assertEquals("USD", lastEvent().currency);
        assertEquals("o9", lastEvent().orderId);

        int tracked = Adjust.getTrackedEvents().size();
        // Neither a failed payment (success 0) nor an event whose token is empty adds to the
        // tracked count.
        answer("onPayResult", "{\"success\":0,\"price\":199}");
        answer("onCollectionEvent", "{\"name\":\"lose\"}");
        assertEquals(tracked, Adjust.getTrackedEvents().size());

        answer("onCollectionEvent", "{\"name\":\"win\",\"score\":\"5\",\"note\":\"\"}");
        assertEquals("tokW", lastEvent().eventToken);
        // Parameters other than the name are sent as strings, and a parameter with an empty value,
        // such as note, is dropped.
        assertEquals(Map.of("name", "win", "score", "5"), lastEvent().callbackParameters);
    }

    @Test
    public void inviteFromAndNetworkReachTheScript() throws Exception {
        PluginCall inviteFrom = script.invoke("adjust", "checkInviteFrom", "{}", "adjust.inviteFrom");
        PluginCall network = script.invoke("adjust", "network", "{}", "adjust.network");
        // Before any attribution arrives, both listeners receive the string "null" straight away.
        assertEquals("null", Script.last(inviteFrom).getString("value"));
        assertEquals("null", Script.last(network).getString("value"));

        attribute("invite", "friend-7", "Organic");
        assertEquals("friend-7", Script.last(inviteFrom).getString("value"));
        assertEquals("Organic", Script.last(network).getString("value"));

        attribute("ads", "banner", "Paid");
        // An attribution whose tracker is not "invite" adds no inviteFrom value, so the list still
        // holds only the initial null and friend-7. The network value, though, still updates.
        assertEquals(2, inviteFrom.getResolved().size());
        assertEquals("Paid", Script.last(network).getString("value"));

        answer("clearInviteFrom", "{}");
        answer("checkInviteFrom", "{}");
        // After clearInviteFrom, a new check sends "null" again to the listener registered
        // earlier.
        assertEquals("null", Script.last(inviteFrom).getString("value"));
        assertFalse(network.getResolved().isEmpty());
    }
}
