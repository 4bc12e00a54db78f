/*
 * Drives the googlePlay plugin through the bridge's invoke method and checks what each call
 * resolves. Results come back in two ways: event() keeps the call open under an event name and
 * reads its latest resolve, while Script.answer parses the JSON string in the result of a call
 * made without one. Purchases are paid only after BillingClient.payNextPurchase(), because the
 * stub store otherwise cancels every billing flow. Sign-in is played by answering the activity the
 * plugin starts for a result.
 */
package com.seldavo.basketball.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    /**
     * JUnit makes a new test instance for each method, so each test starts its own MainActivity
     * and loads the plugins anew.
     */
    private final Script script = new Script();

    /**
     * Sends funcName with params and listens under eventName, then returns the last object the
     * call resolved, so a call resolved more than once gives its latest event.
     */
    private JSObject event(String funcName, String params, String eventName) {
        return Script.last(script.invoke("googlePlay", funcName, params, eventName));
    }

    /**
     * Requires that the plugin has already started an activity for a result, or .intent throws a
     * NullPointerException; it answers RESULT_OK with the given account, and passing null sends no
     * account.
     */
    private void signInScreenReturns(GoogleSignInAccount account) {
        Intent signIn = shadowOf(script.activity).getNextStartedActivityForResult().intent;
        shadowOf(script.activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
    }

    @Test
    public void catalogComesFromTheGameId() throws Exception {
        // Payments must initialize before the catalog is read; getJSONObject(1) is the second
        // product, so the catalog's order matters here.
        assertTrue(script.answer("googlePlay", "Purchase.initializePayments", "{}").getBoolean("success"));
        JSObject catalog = event("Purchase.getCatalog", "{}", "Purchase.getCatalog");
        assertEquals(19, catalog.getJSONArray("products").length());
        assertEquals("t1_coins_2k", catalog.getJSONArray("products").getJSONObject(1).getString("productID"));
    }

    @Test
    public void payIsCancelledOnAnUnpaidStore() throws Exception {
        // There is no payNextPurchase, so the stub cancels the flow: the status is Error and no
        // purchase is listed.
        JSObject pay = event("doPay", "{\"productId\":\"t1_coins_2k\",\"orderId\":\"o1\"}", "doPay");
        assertEquals("Error", pay.getString("consumeStatus"));
        assertEquals(0, event("Purchase.getPurchases", "{}", "Purchase.getPurchases").getJSONArray("productList").length());
    }

    @Test
    public void paidPurchaseIsReportedListedAndConsumed() throws Exception {
        // Opened first so that it stays listening; the buy and query reports below arrive on this
        // call.
        PluginCall callback = script.invoke("googlePlay", "onRequestPay", "{}", "googlePlay.callback");
        // Sets the static flag for the next launchBillingFlow only, since the stub clears it when
        // it is used.
        BillingClient.payNextPurchase();
        JSObject pay = event("doPay", "{\"productId\":\"t1_coins_5k\",\"orderId\":\"o2\"}", "doPay");
        assertEquals("Success", pay.getString("consumeStatus"));
        JSONObject purchase = pay.getJSONObject("purchase");
        assertEquals("t1_coins_5k", purchase.getString("productId"));
        assertTrue(purchase.getString("orderId").startsWith("GPA."));
        assertEquals("googlePlayBuySuccess", Script.last(callback).getString("msg"));
        // The receipt must equal the token doPay reported, which ties both reports to the same
        // purchase.
        assertEquals(purchase.getString("purchaseToken"), Script.last(callback).getString("receipt"));

        // productList is read as a string here and compared as JSON text.
        assertEquals("[\"t1_coins_5k\"]", event("Purchase.getPurchases", "{}", "Purchase.getPurchases").getString("productList"));
        // There is no eventName, so the query's report is read as the latest resolve of the
        // callback opened above.
        script.invoke("googlePlay", "queryUnUsed", "{\"q\":1}", null);
        assertEquals("googlePlayQueryPurchaseSuccess", Script.last(callback).getString("msg"));
        assertTrue(Script.last(callback).getString("purchaseInfos").contains(purchase.getString("purchaseToken")));

        // The first consume succeeds; the second finds nothing left to consume and reports Error.
        assertEquals("Success", event("onPayResult", "{\"success\":1}", "Purchase.consumePurchase").getString("consumeStatus"));
        assertEquals("Error", event("Purchase.consumePurchase", "{}", "Purchase.consumePurchase").getString("consumeStatus"));
    }

    @Test
    public void openGooglePlayStartsTheStorePage() throws Exception {
        script.invoke("googlePlay", "openGooglePlay", "{}", null);
        Intent intent = shadowOf(script.activity).getNextStartedActivity();
        // The Play Store package is set on the intent, so only that app may handle the market URI.
        assertEquals("market://details?id=com.seldavo.basketball.battle", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void loginCallsBackSavesAGameAndSignsInSilentlyAfterwards() throws Exception {
        // Signing out first makes the silent sign-in fail, and getUserName then answers You.
        assertTrue(event("doLogout", "{}", "signOut").getBoolean("success"));
        assertFalse(event("doSilentlyLogin", "{}", "signIn").getBoolean("success"));
        assertEquals("You", script.answer("googlePlay", "getUserName", "{}").getString("code"));

        PluginCall callback = script.invoke("googlePlay", "doLogin", "{\"name\":\"gp\"}", "googlePlay.callback");
        // peek leaves the intent queued for signInScreenReturns to take.
        assertEquals("release-client-id.apps.googleusercontent.com", shadowOf(script.activity)
                .peekNextStartedActivityForResult().intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        signInScreenReturns(new GoogleSignInAccount("42", "ann@example.com", "Ann"));
        JSObject login = Script.last(callback);
        assertEquals("googlePlayLoginSuccess", login.getString("msg"));
        assertEquals("ann@example.com", login.getString("email"));
        assertEquals("42", login.getString("userId"));
        assertEquals("Ann", login.getString("nickName"));
        boolean saved = false;
        // load(false) does not force a reload; getResult() needs the task to have completed
        // already, and |= keeps any match true through the loop.
        for (SnapshotMetadata metadata : PlayGames.getSnapshotsClient(script.activity).load(false).getResult().get()) {
            saved |= metadata.getUniqueName().startsWith("snapshotTemp-");
        }
        assertTrue(saved);

        assertTrue(event("doSilentlyLogin", "{}", "signIn").getBoolean("success"));
        assertTrue(script.answer("googlePlay", "isSignedIn", "{}").getBoolean("code"));
        assertEquals("Ann", script.answer("googlePlay", "getUserName", "{}").getString("code"));
        // Its result is not checked; only the isSignedIn answer that follows matters.
        event("doLogout", "{}", "signOut");
        assertFalse(script.answer("googlePlay", "isSignedIn", "{}").getBoolean("code"));
    }

    @Test
    public void cancelledLoginCallsBackAFailure() throws Exception {
        PluginCall callback = script.invoke("googlePlay", "doLogin", "{}", "googlePlay.callback");
        signInScreenReturns(null);
        // A sign-in screen that returns no account must report code 1001 on the callback.
        assertEquals(1001, Script.last(callback).getInt("code"));
        assertTrue(event("doLogout", "{}", "signOut").getBoolean("success"));
    }

    @Test
    public void loginWhileOfflineShowsTheSaveFailure() throws Exception {
        // With no active network, sign-in still succeeds, but opening the save file fails and an
        // alert shows status 7.
        shadowOf(script.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PluginCall callback = script.invoke("googlePlay", "doLogin", "{}", "googlePlay.callback");
        signInScreenReturns(new GoogleSignInAccount("7", "bo@example.com", "Bo"));
        assertEquals("googlePlayLoginSuccess", Script.last(callback).getString("msg"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("There was a problem opening the current save file! (status 7). "));
    }

    @Test
    public void reviewAndTheOtherNamesAnswer() throws Exception {
        assertTrue(script.answer("googlePlay", "showGoogleReview", "{}").getBoolean("success"));
        // get(0) means the review message must be the first log under that tag.
        assertEquals("review flow launched", ShadowLog.getLogsForTag("ReviewManager").get(0).msg);
        for (String name : new String[]{"doLoadData", "doSaveData", "onRequestPay", "onCollectionEvent", "loadVideo", "showVideo"}) {
            // The name is the assertion message, so a failure shows which function did not answer
            // success.
            assertTrue(name, script.answer("googlePlay", name, "{}").getBoolean("success"));
        }
        // An unknown function name answers success false.
        assertFalse(script.answer("googlePlay", "nothing", "{}").getBoolean("success"));
    }
}
