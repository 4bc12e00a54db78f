/*
 * Bridges a JavaScript host to the Google Mobile Ads SDK, loading and showing rewarded,
 * rewarded-interstitial and interstitial ads on request. init reads ad unit IDs from the manifest
 * meta-data, gathers consent and starts the SDK once, which then preloads a rewarded ad. invoke
 * dispatches each method name to a load or show routine and returns a synchronous success flag.
 * The real outcome of a show arrives later, pushed through notifyCapacitorJavascript from the
 * SDK's full-screen callbacks. Each ad field is null while no ad is ready, and the loading and
 * showing flags keep requests and shows from overlapping.
 */
package com.seldavo.sdk.admob;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugins extends com.seldavo.sdk.base.Plugins {

    /**
     * Static handle to the instance, assigned in init, so the most recent init call decides which
     * instance it points to.
     */
    public static Plugins main;

    private final static String TAG = "admob";
    /**
     * Defaults that init replaces with manifest meta-data values; AD_INTERSTITIAL_UNIT_ID feeds
     * the rewarded-interstitial slot and AD_INTER_UNIT_ID feeds the plain interstitial slot.
     */
    private static String AD_AWARD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    private static String AD_INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
    private static String AD_INTER_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
    private RewardedInterstitialAd rewardedInterstitialAd;
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    /**
     * Makes initializeMobileAdsSdk run its body once, although both init and the consent callback
     * call it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private static Context sContext;
    private int interAdRetryTime;
    private int retryAttempt;
    /**
     * isLoadingAd is true from the rewarded load request until either load callback fires, and
     * isShowingAd is true from show until reward, dismissal or show failure.
     */
    boolean isLoadingAd = false;
    boolean isShowingAd = false;
    private boolean interAdIsLoading = false;
    private String game_player_id = "";
    private double lastPlayerRevenue = 0;
    /**
     * Holds the args of the most recent invoke call, whatever the method, and the _set and _handle
     * helpers read and write it.
     */
    private JSONObject mVideoParams = null;
    /**
     * Set by the reward listener during playback and read on dismissal to choose between a success
     * and a failure notification.
     */
    private boolean _isUserEarnedReward = false;

    public Plugins() {
        super("adMob", 128);
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        sContext = context;
        main = this;

        // Any exception here, such as a package without meta-data, is only printed, and the unit
        // IDs keep their current values.
        try {
            ApplicationInfo appInfo =
                    mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);

            // Bundle.getString returns null for a key that is absent, so a manifest missing one
            // entry leaves that unit ID null.
            AD_AWARD_UNIT_ID = appInfo.metaData.getString("AD_AWARD_UNIT_ID");
            AD_INTERSTITIAL_UNIT_ID = appInfo.metaData.getString("AD_INTERSTITIAL_UNIT_ID");
            AD_INTER_UNIT_ID = appInfo.metaData.getString("AD_INTER_UNIT_ID");

        } catch (Exception e) {
            e.printStackTrace();
        }

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(sContext.getApplicationContext());
        // The consent callback logs an error if there is one but starts the SDK in either case.
        googleMobileAdsConsentManager.gatherConsent(mActivity, consentError -> {
            if (consentError != null) {

                Log.w(TAG, String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
            }

            // Initialize the Google Mobile Ads SDK.
            initializeMobileAdsSdk();

            googleMobileAdsConsentManager.isPrivacyOptionsRequired();
        });

        // Also starts the SDK at once without waiting for consent; whichever call comes second
        // returns early on the atomic flag.
        initializeMobileAdsSdk();
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and goes on.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(sContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Preloads the rewarded ad right after requesting initialization, without waiting for the
        // completion listener.
        loadRewardedAd();
    }

    private void loadRewardedAd() {
        // Loads only when no rewarded ad is cached; callers check isLoadingAd themselves where
        // they need to.
        if (rewardedAd == null) {
            isLoadingAd = true;
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            RewardedAd.load(sContext,
                    AD_AWARD_UNIT_ID, adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            rewardedAd = null;
                            isLoadingAd = false;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd loadedAd) {
                            rewardedAd = loadedAd;
                            Log.d(TAG, "onAdLoaded");
                            isLoadingAd = false;

                        }
                    });
        }

    }

    /**
     * Shows the cached rewarded ad and reports the result on the showVideo channel; when no ad is
     * ready it starts a load if none is running and reports failure at once.
     */
    private void showRewardedVideo() {
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");

            if (!isLoadingAd)
                loadRewardedAd();

            notifyCapacitorJavascript("showVideo", "{success:false, error:'loading ad video'}");
            return;
        }

        // A second showVideo while an ad is on screen gets a 'showing ad video' failure instead of
        // a second show.
        if (!isShowingAd) {
            isShowingAd = true;
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "onAdShowedFullScreenContent");
                    // Clears any stale reward flag at the start of each showing.
                    _isUserEarnedReward = false;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "onAdFailedToShowFullScreenContent");
                    rewardedAd = null;
                    isShowingAd = false;
                    _isUserEarnedReward = false;

                    notifyCapacitorJavascript("showVideo", "{success:false, error:'onAdFailedToShowFullScreenContent'}");

                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "onAdDismissedFullScreenContent");
                    rewardedAd = null;
                    isShowingAd = false;

                    // Example: the user watches to the end, so onUserEarnedReward sets the flag
                    // first and this reports success true; closing early leaves it false and
                    // reports failure.
                    if (_isUserEarnedReward) {
                        notifyCapacitorJavascript("showVideo", "{success:true}");
                    } else {
                        notifyCapacitorJavascript("showVideo", "{success:false, error:'onAdDismissedFullScreenContent'}");
                    }

                    _isUserEarnedReward = false;

                    // Dismissal reloads right away, while a show failure only clears the ad,
                    // leaving the next showRewardedVideo call to start the load.
                    loadRewardedAd();
                }
            });
            rewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d("TAG", "The user earned the reward.");
                    // The showing flag is cleared as soon as the reward is earned, before the ad
                    // is dismissed.
                    isShowingAd = false;
                    _isUserEarnedReward = true;
                }
            });
        } else {
            notifyCapacitorJavascript("showVideo", "{success:false, error:'showing ad video'}");
        }
    }


    /**
     * Guarded only by the null check, with no loading flag as used for the other two slots.
     */
    private void loadRewardedInterstitialAd() {
        if (rewardedInterstitialAd == null) {
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            RewardedInterstitialAd.load(sContext, AD_INTERSTITIAL_UNIT_ID, adRequest, new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedInterstitialAd ad) {
                    Log.d(TAG, "onAdLoaded");
                    rewardedInterstitialAd = ad;

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                    rewardedInterstitialAd = null;
                }
            });
        }
    }

    /**
     * Gives the JavaScript side no notification for this ad type; when no ad is ready it only logs
     * and returns.
     */
    private void showRewardedInterstitialVideo() {
        if (rewardedInterstitialAd == null) {
            Log.d(TAG, "The rewarded interstitial ad wasn't ready yet.");
            return;
        }

        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "onAdShowedFullScreenContent");

            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                rewardedInterstitialAd = null;
                // A failed show reloads without condition, while the dismissal path below reloads
                // only when the consent manager allows ad requests.
                loadRewardedInterstitialAd();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedInterstitialAd = null;
                Log.d(TAG, "onAdDismissedFullScreenContent");

                if (googleMobileAdsConsentManager.canRequestAds()) {
                    loadRewardedInterstitialAd();
                }
            }
        });

        rewardedInterstitialAd.show(mActivity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Log.d(TAG, "The user earned the reward.");
            }
        });
    }

    public void loadInterAd() {
        // Both conditions must hold: no request is in flight and no loaded ad is waiting, so
        // repeated calls issue at most one request.
        if (!interAdIsLoading && interstitialAd == null) {
            interAdIsLoading = true;
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            InterstitialAd.load(
                    sContext, AD_INTER_UNIT_ID, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {

                            interstitialAd = ad;
                            interAdIsLoading = false;
                            Log.i(TAG, "onAdLoaded");
                            // The full-screen callback is attached at load time, so showInterAd
                            // only has to call show.
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                                @Override
                                public void onAdDismissedFullScreenContent() {

                                    interstitialAd = null;
                                    Log.d("TAG", "The ad was dismissed.");
                                    // Dismissal reports success true, with an error field carrying
                                    // the dismissal text.
                                    notifyCapacitorJavascript("showInterVideo", "{success:true, error:'onAdDismissedFullScreenContent,The ad was dismissed'}");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {

                                    interstitialAd = null;
                                    Log.d("TAG", "The ad failed to show.");
                                    notifyCapacitorJavascript("showInterVideo", "{success:false, error:'onAdFailedToShowFullScreenContent,The ad failed to show.'}");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {

                                    Log.d("TAG", "The ad was shown.");
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                            Log.i(TAG, loadAdError.getMessage());
                            interstitialAd = null;
                            interAdIsLoading = false;
                        }
                    }
            );
        }
    }


    private void showInterAd() {
        if (interstitialAd != null) {
            interstitialAd.show(mActivity);
        } else {
            // With no ad ready this still reports success true on the showInterVideo channel, then
            // starts a load for the next call.
            notifyCapacitorJavascript("showInterVideo", "{success:true, error:'showInterAd'}");
            loadInterAd();
        }
    }

    /**
     * Returns {"success":true} for every known method name even when it only started async work,
     * and {"success":false} for unknown names; for example "showVideo" returns true at once while
     * the real result comes later on the showVideo channel.
     */
    @Override
    public String invoke(String method, JSONObject args) {

        mVideoParams = args;
        boolean result = true;

        switch (method) {
            case "doLogin":
                break;
            case "doLogout":
                break;
            case "doPay":

                break;
            case "showInterVideo":
                showInterAd();
                break;
            case "loadInterVideo":
                loadInterAd();
                // The callback with code 0 fires as soon as the load is requested, before the SDK
                // reports whether it loaded.
                _handlerCallback(args, 0, "加载插屏广告成功");
                break;
            case "showVideo":
                showRewardedVideo();

                break;
            case "loadFreeVideo":
                loadRewardedInterstitialAd();
                _handlerCallback(args, 0, "加载插屏奖励广告成功");
                break;
            case "showFreeVideo":
                showRewardedInterstitialVideo();

                break;
            case "loadVideo":
                // When a rewarded load is already running, neither a new load nor a callback
                // happens.
                if (!isLoadingAd) {
                    loadRewardedAd();
                    _handlerCallback(args, 0, "加载奖励广告成功");
                }
                break;
            case "setUserId":
                // Logs the user_id key but stores game_player_id; optString gives an empty string
                // for an absent key.
                if (args != null) {
                    Log.v(TAG, "============================AdMobSdk user_id" + args.optString("user_id"));
                    game_player_id = args.optString("game_player_id");
                } else {
                    Log.v(TAG, "============================AdMobSdk params is null");
                }
                break;
            default:
                result = false;
                break;
        }

        JSONObject ret = null;
        try {
            // For example result true formats to {"success":true}, which is then parsed into a
            // JSONObject.
            String jsonStr = String.format("{\"%s\":%s}", "success", result ? "true" : "false");
            ret = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to an empty string if building the JSON object failed.
        return ret != null ? ret.toString() : "";
    }

    /**
     * Writes into mVideoParams, the same object passed to the latest invoke, so the caller's args
     * change too; a null msg leaves any earlier msg in place.
     */
    private void _setVideoCallbackParams(int code, String msg) {
        if (mVideoParams == null) return;

        try {
            mVideoParams.put("code", code);
            if (msg != null)
                mVideoParams.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void _setVideoPriceCallbackParams(int code, String msg) {
        if (mVideoParams == null) return;

        try {
            // Records lastPlayerRevenue as the price and fixes the label to USD in the stored
            // params.
            mVideoParams.put("ad_price", lastPlayerRevenue);
            mVideoParams.put("ad_label", "USD");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void _handleVideoCallback() {
        if (mVideoParams == null) return;
        // Sends the stored params back with their code, or 3000 when no code was stored, and their
        // msg, or an empty string.
        _handlerCallback(mVideoParams, mVideoParams.optInt("code", 3000), mVideoParams.optString("msg"));
    }

    public void showDebugView() {

    }
}
