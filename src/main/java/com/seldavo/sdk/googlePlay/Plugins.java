/*
 * Connects a script layer to Google Play services: Google sign-in, Play Billing one-time
 * purchases, the in-app review prompt, opening the store page, and Play Games saved-game
 * snapshots. invoke is the single entry point; it dispatches on a method-name string and returns a
 * JSON string with a success flag right away, while the real outcome of most calls arrives later
 * from asynchronous listeners through notifyCapacitorJavascript or _handlerCallback. init must run
 * before invoke because it creates the sign-in client, the billing client and the review manager
 * that the handlers use. Parameter objects given to doLogin, doPay and queryUnUsed are kept in
 * fields, filled with result values and passed back when the matching callback fires. After an
 * interactive sign-in, a snapshots client is created and handlerRequestCode routes request codes
 * to load, save or conflict-resolution steps.
 */
package com.seldavo.sdk.googlePlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of the base plugin; the constructor hands TAG and the number 3 to the base constructor,
 * and the base supplies mActivity, isDebug and the two notification helpers used throughout.
 */
public class Plugins extends com.seldavo.sdk.base.Plugins {
    /**
     * Used both as the name passed to the base constructor and as the log tag for snapshot
     * warnings.
     */
    private static final String TAG = "googlePlay";
    // Request code used to invoke sign in user interactions
    private static final int RC_SIGN_IN = 9001;
    // Request codes we use when invoking an external activity
    private static final int RC_LIST_SAVED_GAMES = 9002;
    /**
     * RC_SELECT_SNAPSHOT, RC_SAVE_SNAPSHOT and RC_LOAD_SNAPSHOT are never passed to
     * startActivityForResult in this class; like RC_LIST_SAVED_GAMES they only pick a branch in
     * handlerRequestCode, while onActivityResult reacts to RC_SIGN_IN alone.
     */
    private static final int RC_SELECT_SNAPSHOT = 9003;
    private static final int RC_SAVE_SNAPSHOT = 9004;
    private static final int RC_LOAD_SNAPSHOT = 9005;
    /**
     * Static and set only by init, so the static openGooglePlay and every Toast and GoogleSignIn
     * call depend on init having run first; before that it is null.
     */
    private static Context sContext;

    /**
     * Null until onAccountChanged creates it after an interactive sign-in, and reset to null by
     * onDisconnected; every snapshot method passes it straight to SnapshotCoordinator.
     */
    private SnapshotsClient mSnapshotsClient = null;

    /**
     * The in-memory save data: readSavedGame replaces it with the loaded snapshot bytes and
     * writeSnapshot serializes it into the snapshot being committed.
     */
    private SaveGame mSaveGame = new SaveGame();
    /**
     * File name used by waitForClosedAndOpen when no snapshot metadata is given;
     * handlerRequestCode overwrites it with the selected snapshot's unique name or a new
     * timestamped name.
     */
    private String currentSaveName = "snapshotTemp";

    /**
     * Created by initGooglePlaySigninClient and set to null by onDisconnected; signIn,
     * signInSilently and signOut each rebuild it when they find it null.
     */
    public GoogleSignInClient mGoogleSignInClient;
    // The currently signed in account, used to check the account has changed outside of this activity when resuming.
    public GoogleSignInAccount mSignedInAccount = null;

    /**
     * The doLogin parameters; onAccountChanged writes account fields into this same object, so it
     * must have been set by doLogin before a sign-in result reaches onActivityResult.
     */
    private JSONObject googlePlayLoginParams = null;
    /**
     * The last doPay parameters; buyInfoCallback reads productId from it and adds receipt fields,
     * so a purchase result always reports the product of the most recent doPay call.
     */
    private JSONObject googlePlayPayParams = null;
    /**
     * The queryUnUsed parameters, filled with the unconsumed purchase records by unUsedCallback.
     */
    private JSONObject googlePlayUnusedParams = null;

    private BillingClient mBillingClient;
    /**
     * Set true when billing setup reports OK and false on disconnect; googleInAppPayConnectNum
     * counts reconnect attempts since the last successful setup.
     */
    private boolean isGoogleInAppPayConnect = false;
    private int googleInAppPayConnectNum  = 0;
    /**
     * Appended to by purchasesUpdatedListener with each purchase that arrives in the PURCHASED
     * state.
     */
    private List<Purchase> purchaseInfos = new ArrayList<>();
    /**
     * Result of the most recent product-details query; each query replaces it and getProductDetail
     * searches it.
     */
    private List<ProductDetails> mProductDetailsList;
    private Handler handler = new Handler();
    private final int consumeImmediately = 0;
    private final int consumeDelay = 1;
    /**
     * reviewInfo is filled asynchronously by the request made in init; ShowGoogleReview does
     * nothing while it is still null.
     */
    ReviewManager reviewManager = null;
    ReviewInfo reviewInfo = null;
    /**
     * Catalog cache: getCatalog fills it once on the first call that finds it empty and every
     * later call sends the same array.
     */
    private JSONArray m_CatalogJsonArray = new JSONArray();

    public Plugins() {
        super(TAG, 3);
    }

    /**
     * The order matters: sContext is stored before initGooglePlaySigninClient, which passes it to
     * GoogleSignIn.getClient, and the review information is requested up front so a later
     * showGoogleReview call can launch the prompt without waiting.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        sContext = context;
        initGooglePlaySigninClient();
        initGooglePlayPay();
        reviewManager = ReviewManagerFactory.create(sContext);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            } else {
                // The returned -1 is discarded; on failure reviewInfo simply stays null, which
                // turns ShowGoogleReview into a no-op.
                getErrorCode();
            }
        });
    }

    private void initPlugin(String seldavo_version) {

    }

    /**
     * Builds the sign-in client with an ID token, a server auth code and the email scope, all
     * using one client id read from the manifest meta-data.
     */
    private void initGooglePlaySigninClient() {
        String google_play_client_id = "YOUR_CLIENT_ID.apps.googleusercontent.com";
        try {
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // isDebug picks which meta-data key is read; if that key is absent, getString returns
            // the placeholder id assigned above.
            String key = isDebug ? "GOOGLEPLAY_DEBUG_CLIENT_ID" : "GOOGLEPLAY_RELEASE_CLIENT_ID";
            google_play_client_id = bundle.getString(key, google_play_client_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing false to requestServerAuthCode means the server auth code is not forced to yield
        // a refresh token on every sign-in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(google_play_client_id)
                .requestServerAuthCode(google_play_client_id, false).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(sContext, gso);
    }

    /**
     * Launches the in-app review flow using the ReviewInfo obtained in init; the same ReviewInfo
     * object is reused on each call rather than requested again.
     */
    public void ShowGoogleReview() {
        if(reviewInfo != null)
        {
            Task<Void> flow = reviewManager.launchReviewFlow(mActivity, reviewInfo);
            flow.addOnCompleteListener(task -> {
                // 无法保证评论框是否被弹出，甚至也无法保证请求已成功完成，因此此处无法进行操作。
            });
        }
    }



    /**
     * Dispatches a method name to its handler and returns a JSON string that always carries a
     * success flag. Handlers that work asynchronously still return success true at once, because
     * it only means the request was started. Unknown method names match no case, so ret stays
     * false and the reply is {"success":false}. For example, isSignedIn with a stored account
     * returns {"code":true,"success":true}. A JSONException from building a result is rethrown
     * unchecked.
     */
    @Override
    public String invoke(String methodName, JSONObject parameters) {
        boolean ret = false;
        JSONObject result = null;
        try {
            switch(methodName) {
                // No work is needed here because init already started the billing connection.
                case "Purchase.initializePayments":
                    ret = true;
                    break;
                // The catalog itself is delivered later through the Purchase.getCatalog
                // notification, not in this return value.
                case "Purchase.getCatalog":
                    getCatalog();
                    ret = true;
                    break;
                case "Purchase.getPurchases":
                    getPurchase();
                    ret = true;
                    break;
                // Consumes every purchased in-app item found by the query, not one chosen item;
                // each consume result is reported separately.
                case "Purchase.consumePurchase":
                    queryPurchases(true);
                    ret = true;
                    break;
                case "openGooglePlay": {
                    openGooglePlay();
                    ret = true;
                }
                break;
                case "doSilentlyLogin":{
                    signInSilently();
                    ret = true;
                }
                break;
                case "doLogin":{
                    googlePlayLoginParams = parameters;
                    signIn();
                    ret = true;
                }
                break;
                case "doLogout": {
                    signOut();
                    ret = true;
                }
                break;
                case "isSignedIn":{
                    // Checks the account stored by the sign-in library rather than
                    // mSignedInAccount, so it can report true before any sign-in call in this
                    // session.
                    GoogleSignInAccount isLogin = GoogleSignIn.getLastSignedInAccount(sContext);
                    result = new JSONObject();
                    result.put("code", isLogin != null);
                    ret = true;
                }
                break;
                case "getUserName":{
                    // Falls back to the string "You" when neither a silent nor an interactive
                    // sign-in has stored an account.
                    String name = (this.mSignedInAccount != null) ? this.mSignedInAccount.getDisplayName() : "You";
                    result = new JSONObject();
                    result.put("code", name);
                    ret = true;
                }
                break;
                // doLoadData and doSaveData start no work; snapshot loading and saving only begin
                // from the interactive sign-in path.
                case "doLoadData": {
                    ret = true;
                }
                break;
                case "doSaveData": {
                    ret = true;
                }
                break;
                case "doPay": {
                    // The parameters are stored before querying so buyInfoCallback can later read
                    // productId and add the receipt to this same object; optString yields an empty
                    // string for a missing key.
                    googlePlayPayParams = parameters;
                    queryProductDetail(parameters.optString("productId"), parameters.optString("orderId"));
                    ret = true;
                }
                break;
                case "onRequestPay": {
                    ret = true;
                }
                break;
                case "onPayResult": {
                    // optInt returns 0 when success is missing or not numeric, so only a positive
                    // value triggers consuming all owned purchases.
                    if(parameters.optInt("success") > 0) {
                        queryPurchases(true);//直接消费掉
                    }
                    ret = true;
                }
                break;
                case "queryUnUsed": {
                    // Stored first because unUsedCallback writes the purchase list into this
                    // object when the asynchronous query returns.
                    googlePlayUnusedParams = parameters;
                    queryPurchases(false);
                    ret = true;
                }
                break;
                case "onCollectionEvent": {
                    ret = true;
                }
                break;
                case "loadVideo": {
                    ret = true;
                }
                break;
                case "showVideo": {
                    ret = true;
                }
                break;
                case "showGoogleReview": {
                    ShowGoogleReview();
                    ret = true;
                }
                break;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // When no handler built a result, the formatted string is {"success":true} or
        // {"success":false}; otherwise the flag is added beside the handler's own keys.
        try {
            if (null != result) {
                result.put("success", ret);
            } else {
                result = new JSONObject(String.format("{\"%s\":%s}","success", (ret ? "true" : "false")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays an empty string only when building the result failed in the block above.
        String ret_str = "";
        if(null != result) {
            ret_str = result.toString();
        }

        return ret_str;
    }

    /**
     * Tries a sign-in without UI. If the stored account already has the default sign-in scopes,
     * success is reported at once; otherwise a silent sign-in request runs and its outcome is
     * reported under the signIn event. Unlike the interactive path, success here only stores the
     * account and does not create a snapshots client or call onAccountChanged.
     */
    private void signInSilently() {
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_SIGN_IN;
        // The assignment inside the call stores the last signed-in account, possibly null, into
        // mSignedInAccount before the permission check runs.
        if (GoogleSignIn.hasPermissions(mSignedInAccount = GoogleSignIn.getLastSignedInAccount(sContext), signInOption.getScopeArray())) {
            notifyCapacitorJavascript("signIn", "{success:true}");
        } else {
            if (null == this.mGoogleSignInClient) {
                initGooglePlaySigninClient();
            }
            OnCompleteListener<GoogleSignInAccount> onCompleteListener = new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        mSignedInAccount = task.getResult();
                        notifyCapacitorJavascript("signIn", "{success:true}");
                    } else {
                        notifyCapacitorJavascript("signIn", "{success:false}");
                    }
                }
            };
            // Binding the listener to mActivity ties its delivery to that activity's lifecycle.
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(mActivity, onCompleteListener);
        }
    }

    /**
     * Starts the interactive sign-in screen; its result comes back through onActivityResult with
     * RC_SIGN_IN, which then reports through _handlerCallback rather than a signIn notification.
     */
    private void signIn() {
        if (null == this.mGoogleSignInClient) {
            initGooglePlaySigninClient();
        }
        Intent intent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Reports the outcome under the signOut event; mSignedInAccount and mSnapshotsClient keep
     * their values after signing out.
     */
    public void signOut() {
        if (null == this.mGoogleSignInClient) {
            initGooglePlaySigninClient();
        }
        mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    notifyCapacitorJavascript("signOut", "{success:true}");
                } else {
                    notifyCapacitorJavascript("signOut", "{success:false}");
                }
            }
        });
    }

    /**
     * Builds the product catalog from the CUSTOM_GAME_ID meta-data integer and sends it as the
     * products array. Value 1 yields 19 entries with productID, title, price and description;
     * value 2 yields 33 entries with only productId and price; any other value, including 0 when
     * the key is missing, yields one placeholder entry. Prices are fixed strings and are not
     * fetched from billing.
     */
    private void getCatalog() {
        if(this.m_CatalogJsonArray.length() == 0) {
            // Built-in catalog, chosen by the CUSTOM_GAME_ID meta-data value
            try {
                ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
                // A null metaData bundle throws here; the exception is caught below, the array
                // stays empty and the empty list is sent, so the next call tries to build it
                // again.
                int customGameId = appInfo.metaData.getInt("CUSTOM_GAME_ID");
                if(customGameId == 1) {
                    // Entries in this branch use the key productID, unlike the productId key used
                    // by the second catalog and by the purchase messages.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_special_40k_b1_2_b3_2_b4_2_b5_2_b7_2_b8_2");
                    jsonObject.put("title", "Gift bundle");
                    jsonObject.put("price", "19.99");
                    jsonObject.put("description", "Gift");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_coins_2k");
                    jsonObject.put("title", "coins");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "coins");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_coins_5k");
                    jsonObject.put("title", "coins");
                    jsonObject.put("price", "1.99");
                    jsonObject.put("description", "coins");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_coins_13k");
                    jsonObject.put("title", "coins");
                    jsonObject.put("price", "4.99");
                    jsonObject.put("description", "coins");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_coins_27k");
                    jsonObject.put("title", "coins");
                    jsonObject.put("price", "9.99");
                    jsonObject.put("description", "coins");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_coins_84k");
                    jsonObject.put("title", "coins");
                    jsonObject.put("price", "29.99");
                    jsonObject.put("description", "coins");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_coins_145k");
                    jsonObject.put("title", "coins");
                    jsonObject.put("price", "49.99");
                    jsonObject.put("description", "coins");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_prize_convwheel");
                    jsonObject.put("title", "prize");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "prize");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_prize_hivalwheel");
                    jsonObject.put("title", "prize");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "prize");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_prize_platwheel");
                    jsonObject.put("title", "prize");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "prize");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_helper_convwheel");
                    jsonObject.put("title", "helper");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "helper");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_helper_hivalwheel");
                    jsonObject.put("title", "helper");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "helper");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_helper_platwheel");
                    jsonObject.put("title", "helper");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "helper");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_targeted_convwheel");
                    jsonObject.put("title", "targeted");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "targeted");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_targeted_hivalwheel");
                    jsonObject.put("title", "targeted");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "targeted");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_targeted_platwheel");
                    jsonObject.put("title", "targeted");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "targeted");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_payload_convwheel");
                    jsonObject.put("title", "payload");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "payload");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_payload_hivalwheel");
                    jsonObject.put("title", "payload");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "payload");
                    this.m_CatalogJsonArray.put(jsonObject);

                    jsonObject = new JSONObject();
                    jsonObject.put("productID", "t1_payload_platwheel");
                    jsonObject.put("title", "payload");
                    jsonObject.put("price", "0.99");
                    jsonObject.put("description", "payload");
                    this.m_CatalogJsonArray.put(jsonObject);
                }else if(customGameId == 2) {
                    // Entries in this branch hold only productId and price; there are no title or
                    // description fields.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("productId", "pack_coins_tiny");
                    jsonObject.put("price", "0.99");
                    this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "base_bundle_1");
                jsonObject.put("price", "1.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "pack_coins_small");
                jsonObject.put("price", "4.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "base_bundle_2");
                jsonObject.put("price", "7.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "pack_coins_large");
                jsonObject.put("price", "9.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "base_bundle_3");
                jsonObject.put("price", "17.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "pack_coins_huge");
                jsonObject.put("price", "19.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "base_bundle_4");
                jsonObject.put("price", "34.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "pack_coins_massive");
                jsonObject.put("price", "39.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "base_bundle_5");
                jsonObject.put("price", "59.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "pack_coins_mega");
                jsonObject.put("price", "74.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "base_bundle_6");
                jsonObject.put("price", "109.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "pack_wreckingball_1");
                jsonObject.put("price", "3.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "pack_wreckingball_2");
                jsonObject.put("price", "9.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "pack_wreckingball_3");
                jsonObject.put("price", "19.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "grand_wreckingball_bundle_1");
                jsonObject.put("price", "29.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "pack_joker_1");
                jsonObject.put("price", "1.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "pack_joker_2");
                jsonObject.put("price", "4.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "pack_joker_3");
                jsonObject.put("price", "9.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "grand_joker_bundle_1");
                jsonObject.put("price", "19.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "starter_bundle_1");
                jsonObject.put("price", "1.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "starter_bundle_2");
                jsonObject.put("price", "9.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "golden_wheel_spin");
                jsonObject.put("price", "1.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "decoration_item");
                jsonObject.put("price", "0.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "decoration_item_rare");
                jsonObject.put("price", "4.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "valentines_pack_2022");
                jsonObject.put("price", "19.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "easter_deal_1");
                jsonObject.put("price", "2.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "easter_deal_2");
                jsonObject.put("price", "10.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "joker_fan_bundle_1");
                jsonObject.put("price", "44.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "joker_fan_bundle_2");
                jsonObject.put("price", "82.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "wreckingball_fan_bundle_1");
                jsonObject.put("price", "54.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "wreckingball_fan_bundle_2");
                jsonObject.put("price", "99.99");
                this.m_CatalogJsonArray.put(jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("productId", "grand_coin_bundle");
                jsonObject.put("price", "149.99");
                this.m_CatalogJsonArray.put(jsonObject);

                }else {
                // Placeholder entry whose description asks for products to be added; it is cached
                // like a real catalog, so later calls keep returning it.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productID", "error");
                jsonObject.put("title", "error");
                jsonObject.put("price", "0.99");
                jsonObject.put("description", "please google play plugins add product!");
                this.m_CatalogJsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            }
        }
        // Built by string concatenation, giving for example {success:true,products:[...]} with an
        // unquoted success key around the serialized array.
        String result_success_str = "{success:true,products:" + this.m_CatalogJsonArray.toString() + "}";
        notifyCapacitorJavascript("Purchase.getCatalog", result_success_str);
    }

    /**
     * Reports the product ids of owned in-app purchases. Only purchases in the PURCHASED state are
     * listed, using the first product of each; pending ones are left out. For example, one
     * purchased and one pending item give a productList with one id. A failed query still reports
     * success true with an empty list.
     */
    private void getPurchase() {
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                JSONArray productList = new JSONArray();
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // 把listed的商品的productID，存入
                            productList.put(purchase.getProducts().get(0));
                        }
                    }
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("success", true);
                    result.put("productList", productList);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                notifyCapacitorJavascript("Purchase.getPurchases", result.toString());
            }
        };
        // Only in-app products are queried, so subscriptions never appear in the list.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, listener);
    }

    /**
     * Only the sign-in request code is handled; any other code passed in is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the sign-in failed or was cancelled, which
                // sends control to onDisconnected.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                onDisconnected();
            }
        }
    }

    /**
     * Compares by object reference, so onAccountChanged, with its login callback and snapshot
     * work, runs only when a different account object arrives.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        if (this.mSignedInAccount != googleSignInAccount) {
            this.mSignedInAccount = googleSignInAccount;
            onAccountChanged(googleSignInAccount);
        }
    }

    /**
     * Clears the sign-in client so the next sign-in call rebuilds it, reports failure code 1001
     * through the doLogin parameters, and drops the snapshots client.
     */
    private void onDisconnected() {
        this.mGoogleSignInClient = null;
        this._handlerCallback(googlePlayLoginParams, 1001, "googlePlayLoginFailed");
        this.mSnapshotsClient = null;
    }

    /**
     * Copies the account's email, ID token, id, display name and photo URL into the doLogin
     * parameters and reports success code 0, then opens Play Games snapshots. A JSONException
     * skips the callback but the snapshot step still runs.
     */
    private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
        try {
            this.googlePlayLoginParams.put("email", googleSignInAccount.getEmail());
            this.googlePlayLoginParams.put("token", googleSignInAccount.getIdToken());
            this.googlePlayLoginParams.put("userId", googleSignInAccount.getId());
            this.googlePlayLoginParams.put("nickName", googleSignInAccount.getDisplayName());
            this.googlePlayLoginParams.put("head", googleSignInAccount.getPhotoUrl());
            this._handlerCallback(googlePlayLoginParams, 0, "googlePlayLoginSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must be assigned before showSnapshots because the coordinator call inside it uses this
        // client.
        this.mSnapshotsClient = PlayGames.getSnapshotsClient(mActivity);
        // On success this leads through handlerRequestCode to creating a new timestamped save from
        // mSaveGame, so each interactive sign-in starts a snapshot write.
        showSnapshots("Select saved game to load", false /* allowAddButton */, false /* allowDelete */);
    }

    /**
     * Builds the billing client with purchasesUpdatedListener as the receiver for purchase
     * results, then connects; purchase calls made before setup finishes reach a client that is not
     * yet connected.
     */
    private void initGooglePlayPay() {
        this.mBillingClient = BillingClient.newBuilder(mActivity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        startConnection();
    }

    /**
     * Receives the result of every launched purchase flow. A null or empty list is reported as an
     * error before the response code is checked, which covers a cancelled flow. With OK, each
     * PURCHASED item is acknowledged if needed and then reported; pending items are neither
     * reported nor stored.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (list == null || list.size() <= 0) {
                buyInfoCallback(null);
                return;
            }
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (final Purchase purchase : list) {
                    if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            // buyInfoCallback waits for the acknowledgement response, whatever its
                            // result code, so success is reported only after Play has answered.
                            acknowledgePurchase(purchase.getPurchaseToken(), new AcknowledgeCallback() {
                                @Override
                                public void callback() {
                                    buyInfoCallback(purchase);
                                }
                            });
                        } else {
                            buyInfoCallback(purchase);
                        }
                        // Stored right away, before the asynchronous acknowledgement has
                        // completed.
                        purchaseInfos.add(purchase);
                    }
                }
            } else {
                buyInfoCallback(null);
            }
        }
    };

    /**
     * Connects the billing client and reconnects on disconnect. The counter is checked before it
     * is incremented, so after repeated disconnects without a successful setup, counts 0, 1, 2 and
     * 3 each reconnect and the fifth disconnect stops retrying. A setup that finishes with a
     * non-OK code neither retries nor sets the connected flag.
     */
    public void startConnection(){
        this.mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    isGoogleInAppPayConnect = true;
                    googleInAppPayConnectNum = 0;
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                isGoogleInAppPayConnect = false;
                if(googleInAppPayConnectNum <= 3){
                    startConnection();
                }
                googleInAppPayConnectNum = googleInAppPayConnectNum + 1;
            }
        });
    }

    private void queryProductDetail(final String productId,final String orderId) {
        BillingResult productDetailsSupport = this.mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if (productDetailsSupport.getResponseCode() != BillingClient.BillingResponseCode.OK){
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            SkuDetailsParams skuparams = params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
            mBillingClient.querySkuDetailsAsync(skuparams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if(list != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        for (SkuDetails skuInfo:list) {
                            // Only an exact SKU match launches the flow; an OK answer with no
                            // matching SKU sends no doPay result at all.
                            if(productId.equals(skuInfo.getSku())){
                                lowOpenGooglePlay(productId,skuInfo, orderId);
                            }
                        }
                    }else{
                        buyInfoCallback(null);
                    }
                }
            });
        }else {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
            productList.add(product);
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            this.mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Replaces the stored list so onOpenGooglePlay can find the detail by id;
                        // an OK answer that omits the product leads to no purchase flow and no
                        // doPay result.
                        mProductDetailsList = list;
                        JSONObject productPrices = new JSONObject();
                        try {
                            for (ProductDetails productDetails:mProductDetailsList) {
                                productPrices.put(productDetails.getProductId(), productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            }
                            onOpenGooglePlay(productId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        buyInfoCallback(null);
                    }
                }
            });
        }
    }

    /**
     * Launches the purchase screen for a product found in mProductDetailsList, using its one-time
     * purchase offer; nothing happens when the product is not in the list.
     */
    private void onOpenGooglePlay(String productId) {
        ProductDetails detail = getProductDetail(productId);
        if(detail != null) {
            List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
            paramsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(detail).setOfferToken(detail.getOneTimePurchaseOfferDetails().zza()).build());
            // setIsOfferPersonalized(true) marks the price as personalized, which the billing
            // library uses to show a disclosure in the purchase screen.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).setIsOfferPersonalized(true).build();
            mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
        }
    }

    private void lowOpenGooglePlay(String productId,SkuDetails skuInfo, String orderId) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuInfo).setObfuscatedAccountId(orderId).build();
        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
    }

    /**
     * Consumes one purchase so the product can be bought again, then reports Success or Error
     * under Purchase.consumePurchase; consuming several purchases produces one report for each.
     */
    private void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                String res = "Error";
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    res = "Success";
                }
                notifyJavascriptConsumeResult(res);
            }
        };
        this.mBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Sends the doPay result. With a purchase and stored doPay parameters it sends consumeStatus
     * Success with orderId, token and the requested productId, then also fires _handlerCallback
     * with code 0. With a purchase but no stored parameters nothing is sent. A null purchase sends
     * consumeStatus Error with an empty purchase object.
     */
    private void buyInfoCallback(Purchase purchase) {
        if(purchase != null) {
            String purchaseToken = purchase.getPurchaseToken();
            try {
                if(this.googlePlayPayParams != null) {
                    this.googlePlayPayParams.put("receipt", purchaseToken);
                    this.googlePlayPayParams.put("purchase", purchase.toString());
                    JSONObject result = new JSONObject();
                    result.put("consumeStatus", "Success");
                    JSONObject purchaseObject = new JSONObject();
                    purchaseObject.put("orderId", purchase.getOrderId());
                    // get throws JSONException when the doPay parameters have no productId key;
                    // the catch below then prints it and neither success message is sent.
                    purchaseObject.put("productId", this.googlePlayPayParams.get("productId"));
                    purchaseObject.put("purchaseToken", purchaseToken);
                    result.put("purchase",purchaseObject);
                    notifyCapacitorJavascript("doPay", result.toString());
                    this._handlerCallback(this.googlePlayPayParams, 0, "googlePlayBuySuccess");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            try {
                JSONObject result = new JSONObject();
                result.put("consumeStatus", "Error");
                result.put("purchase", new JSONObject());
                notifyCapacitorJavascript("doPay", result.toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Queries owned in-app purchases. With isServiceVerify true every PURCHASED item is consumed;
     * with false each becomes a JSON record handed to unUsedCallback. Every item in any other
     * state sends an Error consume result. For example, one purchased and one pending item with
     * true give one consume request and one immediate Error report.
     */
    public void queryPurchases(boolean isServiceVerify) {
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                    List<JSONObject> unUsePurchaseList = new ArrayList<>();
                    for (Purchase purchase : list) {
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if(isServiceVerify) {
                                handlePurchase(purchase);
                            }else {
                                JSONObject singlePurchase = null;
                                try {
                                    singlePurchase = new JSONObject();
                                    singlePurchase.put("productId", purchase.getProducts().get(0));
                                    singlePurchase.put("token", purchase.getPurchaseToken());
                                    singlePurchase.put("orderId", purchase.getOrderId());
                                    singlePurchase.put("packageId", purchase.getPackageName());
                                    // This is the time of the query on the device, not the time of
                                    // the purchase.
                                    singlePurchase.put("clientTime", System.currentTimeMillis());
                                    singlePurchase.put("purchase", purchase.toString());
                                    // The amount is the fixed string "0000" rather than a price
                                    // taken from the purchase.
                                    singlePurchase.put("amount", "0000");
                                    unUsePurchaseList.add(singlePurchase);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else {
                            notifyJavascriptConsumeResult("Error");
                        }
                    }
                    if(!isServiceVerify) {
                        unUsedCallback(unUsePurchaseList);
                    }
                    // An empty owned list still reports Error so the caller of consumePurchase
                    // receives a reply.
                    if(list.size() <= 0) {
                        notifyJavascriptConsumeResult("Error");
                    }
                }else {
                    notifyJavascriptConsumeResult("Error");
                }
            }
        };
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, listener);
    }

    /**
     * Wraps a status string as {"consumeStatus": type} and sends it under the
     * Purchase.consumePurchase event; JSON errors are rethrown unchecked.
     */
    private void notifyJavascriptConsumeResult(String type) {
        JSONObject result = new JSONObject();
        try {
            result.put("consumeStatus", type);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        notifyCapacitorJavascript("Purchase.consumePurchase", result.toString());
    }

    /**
     * Reports unconsumed purchases with code 0; when the list is empty or queryUnUsed parameters
     * were never stored, no callback is sent at all.
     */
    private void unUsedCallback(List<JSONObject> unUsePurchaseList) {
        try {
            if(googlePlayUnusedParams != null && unUsePurchaseList.size() > 0) {
                googlePlayUnusedParams.put("purchaseInfos", unUsePurchaseList);
                this._handlerCallback(googlePlayUnusedParams, 0, "googlePlayQueryPurchaseSuccess");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by product id over the last query result; returns null when no query has
     * completed yet or the id is absent.
     */
    private ProductDetails getProductDetail(String productId) {
        if(this.mProductDetailsList != null) {
            for (ProductDetails productDetails:this.mProductDetailsList) {
                if(productDetails.getProductId().equals(productId)) {
                    return productDetails;
                }
            }
        }
        return null;
    }

    /**
     * Callback run after Play answers an acknowledgement request.
     */
    private interface AcknowledgeCallback {
        void callback();
    }

    /**
     * Acknowledges a purchase by token; the callback runs on any response code, so callers cannot
     * tell a failed acknowledgement from a successful one.
     */
    public void acknowledgePurchase(String purchaseToken, AcknowledgeCallback acknowledgeCallback) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if(acknowledgeCallback != null){
                    acknowledgeCallback.callback();
                }
            }
        });
    }

    /**
     * Opens this app's page in the store app by restricting a market URI to the Play Store
     * package; if starting that throws, for example because the store app is missing, it opens the
     * web page instead. FLAG_ACTIVITY_NEW_TASK is needed because sContext may not be an activity
     * context.
     */
    public static void openGooglePlay() {
        try {
            if(sContext.getPackageName() != null) {
                Uri uri = Uri.parse("market://details?id=" + sContext.getPackageName());
                Intent intent  = new Intent(Intent.ACTION_VIEW,uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + sContext.getPackageName());
            Intent intent  = new Intent(Intent.ACTION_VIEW,uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sContext.startActivity(intent);
        }
    }

    /**
     * Loads snapshot metadata, copies every entry from the buffer and passes the list on with
     * RC_SELECT_SNAPSHOT, which loads the first entry. A stale result is only logged and still
     * used.
     */
    private void selectSnapshot() {
        Task<AnnotatedData<SnapshotMetadataBuffer>> task = SnapshotCoordinator.getInstance().load(this.mSnapshotsClient, false);
        task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<SnapshotMetadataBuffer>>() {
            @Override
            public void onComplete(@NonNull Task<AnnotatedData<SnapshotMetadataBuffer>> task) {
                if (!task.isSuccessful()) {
                    handleException(task.getException(), "There was a problem selecting a snapshot!");
                } else {
                    AnnotatedData<SnapshotMetadataBuffer> result = task.getResult();
                    if(result.isStale()) {
                        Log.w(TAG, "The selected snapshot result was stale!");
                    }
                    ArrayList<SnapshotMetadata> metadataList = new ArrayList<>();
                    SnapshotMetadataBuffer buffer = result.get();
                    // A null buffer leaves the list empty, and selectSnapshotItem then throws when
                    // it reads the first element.
                    if (buffer != null) {
                        Iterator<SnapshotMetadata> iterator = buffer.iterator();
                        while(iterator.hasNext()) {
                            SnapshotMetadata metadata = iterator.next();
                            metadataList.add(metadata);
                        }
                    }
                    selectSnapshotItem(RC_SELECT_SNAPSHOT, metadataList);
                }
            }
        });
    }

    /**
     * Waits until the coordinator reports the target file closed, then opens it either from the
     * given metadata or by currentSaveName. Each stage shows its own error dialog on failure, so
     * callers only need to skip their work. The continuation runs whether or not the wait
     * succeeded, so an open is attempted even after a failed wait.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(SnapshotMetadata snapshotMetadata) {
        // Metadata is used only when it exists and has a unique name; otherwise the current save
        // name is opened, with true passed to the coordinator.
        final boolean useMetadata = snapshotMetadata != null && snapshotMetadata.getUniqueName() != null;
        final String filename = useMetadata ? snapshotMetadata.getUniqueName() : currentSaveName;
        Task<Result> task = SnapshotCoordinator.getInstance().waitForClosed(filename);
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                handleException(e, "There was a problem waiting for the file to close!");
            }
        });
        return task.continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
            @Override
            public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<Result> task) throws Exception {
                Task<SnapshotsClient.DataOrConflict<Snapshot>> taskOpen = useMetadata ? SnapshotCoordinator.getInstance().open(mSnapshotsClient, snapshotMetadata) : SnapshotCoordinator.getInstance().open(mSnapshotsClient, filename, true);
                taskOpen.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, useMetadata ? "There was a problem opening the snapshot metadata!" : "There was a problem opening the current save file!");
                    }
                });
                return taskOpen;
            }
        });
    }

    /**
     * Opens a snapshot and reads its bytes into mSaveGame. A conflict returns null from
     * processOpenDataOrConflict, which has already started resolution. discardAndClose runs in
     * both cases, receiving null when a conflict was found. If opening fails, onSuccess never
     * runs.
     */
    void loadFromSnapshot(SnapshotMetadata snapshotMetadata) {
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = this.waitForClosedAndOpen(snapshotMetadata);
        task.addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
                Snapshot snapshot = processOpenDataOrConflict(RC_LOAD_SNAPSHOT, dataOrConflict, 0);
                if(snapshot == null) {
                    Log.w(TAG, "Conflict was not resolved automatically, waiting for user to resolve.");
                } else {
                    try {
                        readSavedGame(snapshot);
                    } catch (IOException e) {
                        Log.e(TAG, "Error while reading snapshot contents: " + e.getMessage());
                    }
                }
                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, "There was a problem discarding the snapshot!");
                    }
                });
            }
        });
    }

    /**
     * Replaces mSaveGame wholesale with a SaveGame built from the full snapshot contents; an
     * IOException leaves the previous data in place.
     */
    private void readSavedGame(Snapshot snapshot) throws IOException {
        byte[] data = snapshot.getSnapshotContents().readFully();
        mSaveGame = new SaveGame(data);
    }

    /**
     * Returns the opened snapshot, or starts conflict resolution and returns null. retryCount is
     * incremented on every pass, so a first conflict reaches resolution with count 1 and a repeat
     * with 2. The list holds the snapshot from getSnapshot first and the conflicting one second,
     * and the selection step always picks the first.
     */
    Snapshot processOpenDataOrConflict(int requestCode, SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict, int retryCount) {
        retryCount++;
        if(!dataOrConflict.isConflict()) {
            return dataOrConflict.getData();
        } else {
            SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
            Snapshot snapshot = conflict.getSnapshot();
            Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
            ArrayList<Snapshot> snapshotList = new ArrayList<>(2);
            snapshotList.add(snapshot);
            snapshotList.add(conflictSnapshot);
            this.selectSnapshotItem(requestCode, snapshotList, conflict.getConflictId(), retryCount);
            return null;
        }
    }

    /**
     * Reopens the chosen snapshot from its metadata and resolves the conflict with its data. A
     * fresh conflict in the result loops back through processOpenDataOrConflict; a clean result
     * reaches handlerRequestCode with a null conflict id, so RC_LOAD_SNAPSHOT loads again and
     * RC_SAVE_SNAPSHOT saves again.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveSnapshotConflict(final int requestCode, final String conflictId, final int retryCount,
                                                                                   SnapshotMetadata snapshotMetadata) {
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = this.waitForClosedAndOpen(snapshotMetadata);
        return task.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
            @Override
            public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                // getResult throws if the reopen failed, which makes the chained task fail instead
                // of calling resolveConflict.
                Snapshot snapshot = task.getResult().getData();
                Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveTask = SnapshotCoordinator.getInstance()
                        .resolveConflict(mSnapshotsClient, conflictId, snapshot);
                return resolveTask.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        if(!task.isSuccessful()) {
                            handleException(task.getException(), "There was a problem opening a file for resolving the conflict!");
                        } else {
                            Snapshot snapshot = processOpenDataOrConflict(requestCode, task.getResult(), retryCount);
                            if(snapshot != null) {
                                handlerRequestCode(requestCode, null, 0, snapshot.getMetadata().freeze());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the target snapshot, settles any conflict, then writes mSaveGame and commits; a
     * conflict defers the write until resolution calls saveSnapshot again through
     * handlerRequestCode.
     */
    void saveSnapshot(final SnapshotMetadata snapshotMetadata) {
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = this.waitForClosedAndOpen(snapshotMetadata);
        task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                if(!task.isSuccessful()) {
                    // waitForClosedAndOpen has already shown the failure.
                    return;
                }
                SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                Snapshot snapshot = processOpenDataOrConflict(RC_SAVE_SNAPSHOT, result, 0);
                if(snapshot != null) {
                    Task<SnapshotMetadata> commitTask = writeSnapshot(snapshot);
                    commitTask.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                        public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                            if(!task.isSuccessful()) {
                                handleException(task.getException(), "There was a problem writing the snapshot!");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Captures the window's decor view through its drawing cache. The bitmap is copied so it stays
     * valid after the cache is disabled in finally, which runs on every path. Any exception, such
     * as a null cache, returns null.
     */
    Bitmap getScreenShot() {
        Bitmap bitmap = null;
        View decorView = mActivity.getWindow().getDecorView();
        try {
            decorView.setDrawingCacheEnabled(true);
            bitmap = decorView.getDrawingCache();
            return bitmap.copy(bitmap.getConfig(), false);
        } catch(Exception e) {
            return null;
        } finally {
            decorView.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Writes mSaveGame's bytes into the snapshot, attaches a screenshot cover (null if capture
     * failed) and a description with the current time, then commits and closes through the
     * coordinator.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {
        byte[] data = mSaveGame.toBytes();
        snapshot.getSnapshotContents().writeBytes(data);

        SnapshotMetadataChange metadata = (new SnapshotMetadataChange.Builder()).setCoverImage(this.getScreenShot()).setDescription("Modified data at: " + Calendar.getInstance().getTime()).build();
        return SnapshotCoordinator.getInstance().commitAndClose(this.mSnapshotsClient, snapshot, metadata);
    }

    /**
     * Shows an alert dialog with the message and status for every failure, then a toast for three
     * specific status codes. The status is 0 unless the exception is an ApiException; for example
     * an IOException gives "details (status 0). " followed by the exception text.
     */
    private void handleException(Exception exception, String details) {
        int status = 0;
        if(exception instanceof ApiException) {
            ApiException apiException = (ApiException)exception;
            status = apiException.getStatusCode();
        }
        String message = details + " (status " + status + "). " + exception + ".";
        (new AlertDialog.Builder(mActivity)).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
        // Only these three status values get a toast; any other status gets the dialog alone.
        if(status == 26570) {
            Toast.makeText(sContext, "Error: Snapshot not found", Toast.LENGTH_SHORT).show();
        } else if(status == 26572) {
            Toast.makeText(sContext, "Error: Snapshot contents unavailable", Toast.LENGTH_SHORT).show();
        } else if(status == 26575) {
            Toast.makeText(sContext, "Error: Snapshot folder unavailable.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the snapshot selection intent but never launches it; on success it always goes to
     * RC_LIST_SAVED_GAMES with null metadata, which creates a new timestamped save from mSaveGame.
     */
    void showSnapshots(String title, boolean allowAddButton, boolean allowDelete) {
        Task<Intent> intentTask = SnapshotCoordinator.getInstance().getSelectSnapshotIntent(
                this.mSnapshotsClient, title, allowAddButton, allowDelete, 5);
        intentTask.addOnCompleteListener(new OnCompleteListener<Intent>() {
            @Override
            public void onComplete(@NonNull Task<Intent> task) {
                if(task.isSuccessful()) {
                    // In this case the intent isn't used and is null.
                    handlerRequestCode(RC_LIST_SAVED_GAMES, null, 0, null);
                } else {
                    handleException(task.getException(), "There was a problem getting the select snapshot intent!");
                }
            }
        });
    }
    //选择存档
    private void selectSnapshotItem(int requestCode, ArrayList<Snapshot> snapshots, String conflictId, int retryCount) {
        // Freezes each snapshot's metadata so it stays usable after the snapshot closes, then
        // forwards only the first one, together with the conflict id and retry count.
        ArrayList<SnapshotMetadata> snapshotMetadata = new ArrayList<>(snapshots.size());
        Iterator<Snapshot> iterator = snapshots.iterator();

        while(iterator.hasNext()) {
            Snapshot snapshot = iterator.next();
            SnapshotMetadata metadata = snapshot.getMetadata().freeze();
            snapshotMetadata.add(metadata);
        }
        handlerRequestCode(requestCode, conflictId, retryCount, snapshotMetadata.get(0));
    }

    /**
     * Freezes each metadata entry and forwards only the first with no conflict id; an empty list
     * makes get(0) throw IndexOutOfBoundsException.
     */
    private void selectSnapshotItem(int requestCode, ArrayList<SnapshotMetadata> list) {
        ArrayList<SnapshotMetadata> snapshotMetadata = new ArrayList<>(list.size());
        Iterator<SnapshotMetadata> iterator = list.iterator();

        while(iterator.hasNext()) {
            SnapshotMetadata metadata = iterator.next();
            snapshotMetadata.add(metadata.freeze());
        }
        handlerRequestCode(requestCode, null, 0, snapshotMetadata.get(0));
    }

    /**
     * Routes snapshot work by request code. RC_LIST_SAVED_GAMES loads the given save or, with null
     * metadata, makes a name such as snapshotTemp-12345 from the current milliseconds and saves to
     * it. RC_SELECT_SNAPSHOT loads the selection. RC_LOAD_SNAPSHOT and RC_SAVE_SNAPSHOT load or
     * save again without a conflict id, or resolve the conflict when one is given. Null metadata
     * under these last two does nothing.
     */
    private void handlerRequestCode(int requestCode, String conflictId, int retryCount, SnapshotMetadata snapshotMetadata) {
        if(requestCode == RC_LIST_SAVED_GAMES) {
            if(snapshotMetadata != null) {
                currentSaveName = snapshotMetadata.getUniqueName();
                loadFromSnapshot(snapshotMetadata);
            } else {
                currentSaveName = "snapshotTemp-" + Long.toString(System.currentTimeMillis());
                saveSnapshot(null);
            }
        } else if(requestCode == RC_SELECT_SNAPSHOT) {
            if(snapshotMetadata != null) {
                currentSaveName = snapshotMetadata.getUniqueName();
                loadFromSnapshot(snapshotMetadata);
            } else {
                Log.w(TAG, "Expected snapshot metadata but found none.");
            }
        } else if(requestCode == RC_LOAD_SNAPSHOT) {
            if(snapshotMetadata != null) {
                if(conflictId == null) {
                    loadFromSnapshot(snapshotMetadata);
                } else {
                    resolveSnapshotConflict(requestCode, conflictId,
                            retryCount, snapshotMetadata);
                }
            }
        } else if(requestCode == RC_SAVE_SNAPSHOT) {
            if(snapshotMetadata != null) {
                if(conflictId == null) {
                    saveSnapshot(snapshotMetadata);
                } else {
                    this.resolveSnapshotConflict(requestCode, conflictId,
                            retryCount, snapshotMetadata);
                }
            }
        }
    }

    /**
     * Always returns -1; init's failed review request calls it and discards the value.
     */
    public int getErrorCode(){
        return -1;
    }
}
