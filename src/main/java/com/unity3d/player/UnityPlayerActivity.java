/*
 * Hosts the Unity player view and bridges it to an ad mediation SDK, a game-center login/exit SDK
 * and runtime permission requests. AlertUserAgreement initializes the ad SDK and asks for
 * permissions, and both ad types are loaded only after that initialization succeeds. Interstitial
 * and reward-video state lives in paired fields: a loader object and the ad it produced. The
 * Has/Show methods read those fields, and SDK callbacks clear them. Results go back to Unity
 * through UnityPlayer.UnitySendMessage to the "TKNAdManager" and "getPermission" objects.
 * Lifecycle, memory and input callbacks are forwarded to mUnityPlayer, which onCreate must have
 * created first.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * Also implements the player's lifecycle-event interface, so it receives onUnityPlayerUnloaded and
 * onUnityPlayerQuitted.
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    private static final String AD_APP_ID = "YOUR_MI_AD_APP_ID";
    private static final String BANNER_ID = "YOUR_BANNER_AD_ID";
    private static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_ID";
    private static final String REWARD_ID = "YOUR_REWARD_VIDEO_AD_ID";
    /**
     * Assigned only in onCreate. Every lifecycle and input override below dereferences it without
     * a null check.
     */
    protected UnityPlayer mUnityPlayer;
    public static final String LOG_TAG = "AndroidLog";

    /**
     * Both listeners are built once, in field initializers, when the activity is constructed. The
     * same instance is passed to every load call, so each load reports into the same shared
     * fields.
     */
    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener mFullScreenInterstitialAdListener = getFullScreenInterstitialAdListener();

    private MMAdRewardVideo.RewardVideoAdListener mRewardVideoAdListener = getRewardVideoListener();

    /**
     * Loader for interstitials. While it is non-null, LoadInterstitial does nothing, and it is set
     * back to null on load failure or at the end of a showing.
     */
    private MMAdFullScreenInterstitial mInterstitial;
    /**
     * Ad delivered by a successful interstitial load. HasInterstitial and ShowInterstitial require
     * both this field and mInterstitial.
     */
    private MMFullScreenInterstitialAd mInterstitialAd;

    /**
     * Reward loader. It is replaced on every LoadRewardVideo call, and the shown code never sets
     * it back to null.
     */
    private MMAdRewardVideo mRewardVideo;
    private MMRewardVideoAd mRewardVideoAd;

    // Override this in your custom UnityPlayerActivity to tweak the command line arguments passed to the Unity Android Player
    // The command line arguments are passed as a string, separated by spaces
    // UnityPlayerActivity calls this from 'onCreate'
    // @param cmdLine the current command line arguments, may be null
    // @return the modified command line string or null
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Reads the "unity" extra, passes it through the overridable hook and writes the result
        // back into the intent before the player is constructed. A null extra stays null unless a
        // subclass returns something else.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        // Gives the player view focus so key events are delivered to it.
        mUnityPlayer.requestFocus();
    }

    /**
     * Starts both the ad SDK initialization and the permission request. Nothing in this class
     * loads ads until this method has run and the initialization has succeeded.
     */
    public void AlertUserAgreement() {
        initMiMoNewSdk();
        requestPermission();
    }

    private void initMiMoNewSdk() {
        Log.i(LOG_TAG, "android调用initMiMoNewSdk");
        // Runs the SDK in non-debug, non-staging mode. The listener's callbacks decide whether any
        // ad loading happens at all.
        MiMoNewSdk.init(UnityPlayer.currentActivity, AD_APP_ID, "球球大冒险", new MIMOAdSdkConfig.Builder()
                .setDebug(false)
                .setStaging(false)
                .build(), new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                MLog.d("Demo", "mediation config init success");

                // Preloads one interstitial and one reward video, so the Has methods can turn true
                // without any other call.
                LoadInterstitial();
                LoadRewardVideo();
            }

            @Override
            public void onFailed(int code) {
                // On failure nothing is loaded and the fields stay null, so every later Show call
                // sends its close message at once.
                MLog.d("Demo", "mediation config init failed" + code);
            }
        });
    }


    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener getFullScreenInterstitialAdListener() {
        return new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                // A null ad is handled like a load error. Unity receives the same close message it
                // gets after a finished showing, and clearing mInterstitial lets the next
                // LoadInterstitial build a fresh loader.
                if (ad == null) {
                    MLog.d("Demo", "InterstitialAd Loaded failed");
                    UnityPlayer.UnitySendMessage("TKNAdManager", "OnInterstitialClose", "");
                    mInterstitial = null;
                } else {
                    mInterstitialAd = ad;
                    MLog.d("Demo", "InterstitialAd Loaded success");
                }
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {

                UnityPlayer.UnitySendMessage("TKNAdManager", "OnInterstitialClose", "");
                mInterstitial = null;
            }
        };
    }

    private MMAdRewardVideo.RewardVideoAdListener getRewardVideoListener() {
        return new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                // Unlike the interstitial path, a failed load here leaves mRewardVideo in place.
                // It only reports "0", the value Unity also gets for an unrewarded close.
                if (ad != null) {
                    mRewardVideoAd = ad;
                    MLog.d("Demo", "RewardVideo Loaded success");
                } else {
                    UnityPlayer.UnitySendMessage("TKNAdManager", "OnRewardVideoClose", "0");
                    MLog.d("Demo", "RewardVideo Loaded failed");
                }

            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                UnityPlayer.UnitySendMessage("TKNAdManager", "OnRewardVideoClose", "0");
            }


        };
    }

    private void requestPermission() {
        try {
            // The TTAdSdk permission helper runs first, before the manual checks below.
            TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
            // Only one request may be pending at a time. WRITE_EXTERNAL_STORAGE is checked at runtime
            // only on API 23 and above. When it is missing, READ_PHONE_STATE and ACCESS_FINE_LOCATION
            // are requested together with it under request code 100; otherwise location, else phone
            // state, is requested under request code 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        100);

            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        } catch (Exception exception) {
            // Any exception from either SDK or the permission calls is caught and printed here, so
            // AlertUserAgreement never throws because of it.
            exception.printStackTrace();
        }

    }

    public void LoginGame() {
        // The agreement is reported to the game-center SDK before login is started.
        MiCommplatform.getInstance().onUserAgreed(UnityPlayer.currentActivity);
        MiCommplatform.getInstance().miLogin(UnityPlayer.currentActivity, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Only code 0 sends "1". Code -18006 sends nothing. Every other code, including
                // -12, -102 and any unlisted value, sends "0" to LoginGameCallBack.
                switch (code) {
                    case 0:
                        MLog.d("Demo", "Login success");
                        UnityPlayer.UnitySendMessage("getPermission", "LoginGameCallBack", "1");
                        break;
                    case -12:
                        UnityPlayer.UnitySendMessage("getPermission", "LoginGameCallBack", "0");
                        break;
                    case -102:
                        MLog.d("Demo", "Login failed");
                        UnityPlayer.UnitySendMessage("getPermission", "LoginGameCallBack", "0");
                        break;
                    case -18006:
                        // no callback to Unity for this code
                        break;
                    default:
                        MLog.d("Demo", "Login failed");
                        UnityPlayer.UnitySendMessage("getPermission", "LoginGameCallBack", "0");
                        break;

                }
            }
        });
    }

    public void ExitGame() {
        // The exit flow is driven by the SDK's callback rather than by finishing the activity
        // directly.
        MiCommplatform.getInstance().miAppExit(UnityPlayer.currentActivity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only code 10001 kills the process. Any other code returns without action, so the
                // game keeps running.
                if (code == 10001) {
                    // 游戏进程完全退出.
                    Process.killProcess(Process.myPid());
                }
            }
        });

    }


    public void LoadInterstitial() {
        // Guard against overlapping loads. For example, two calls in a row create one loader and
        // one pending request, and the second call is ignored until a listener callback resets
        // mInterstitial to null.
        if (mInterstitial == null) {
            mInterstitial = new MMAdFullScreenInterstitial(UnityPlayer.currentActivity, INTERSTITIAL_ID);
            mInterstitial.onCreate();

            // Portrait sizing of 1080 by 1920 for both image and view, matching the vertical
            // orientation set below. The insert activity is the activity the player currently
            // reports.
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;
            adConfig.imageHeight = 1920;
            adConfig.imageWidth = 1080;
            adConfig.viewWidth = 1080;
            adConfig.viewHeight = 1920;
            adConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_VERTICAL;
            adConfig.setInsertActivity(UnityPlayer.currentActivity);
            // The result arrives asynchronously on mFullScreenInterstitialAdListener, which either
            // stores mInterstitialAd or clears mInterstitial.
            mInterstitial.load(adConfig, mFullScreenInterstitialAdListener);
        }
    }

    public boolean HasInterstitial() {
        // True only after a successful load and before any showing has ended.
        return (mInterstitialAd != null && mInterstitial != null);
    }

    public void ShowInterstitial() {
        // Sends the close message even when nothing was shown, so the Unity side always gets a
        // reply to a Show call.
        if (mInterstitialAd == null || mInterstitial == null) {
            UnityPlayer.UnitySendMessage("TKNAdManager", "OnInterstitialClose", "");
            return;
        }
        mInterstitialAd.showAd(UnityPlayer.currentActivity);
        // Every callback except onAdClicked sends OnInterstitialClose and clears both fields. A
        // showing therefore always ends in the reset state, after which LoadInterstitial can
        // create a new loader.
        mInterstitialAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                UnityPlayer.UnitySendMessage("TKNAdManager", "OnInterstitialClose", "");
                mInterstitialAd = null;
                mInterstitial = null;
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                UnityPlayer.UnitySendMessage("TKNAdManager", "OnInterstitialClose", "");
                mInterstitialAd = null;
                mInterstitial = null;
            }


            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                UnityPlayer.UnitySendMessage("TKNAdManager", "OnInterstitialClose", "");
                mInterstitialAd = null;
                mInterstitial = null;
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                UnityPlayer.UnitySendMessage("TKNAdManager", "OnInterstitialClose", "");
                mInterstitialAd = null;
                mInterstitial = null;
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd ad,int code,String message) {
                UnityPlayer.UnitySendMessage("TKNAdManager", "OnInterstitialClose", "");
                mInterstitialAd = null;
                mInterstitial = null;
            }
        });
    }


    public void LoadRewardVideo() {
        // Unconditional, unlike LoadInterstitial: each call replaces the loader. mRewardVideoAd
        // keeps any previously loaded ad until the listener overwrites it.
        mRewardVideo = new MMAdRewardVideo(UnityPlayer.currentActivity, REWARD_ID);
        mRewardVideo.onCreate();

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.setRewardVideoActivity(UnityPlayer.currentActivity);
        mRewardVideo.load(adConfig, mRewardVideoAdListener);

    }

    public boolean HasRewardVideo() {
        // Requires a loader and a loaded, not-yet-shown ad. The first condition is false only
        // before the first LoadRewardVideo call.
        return (mRewardVideo != null && mRewardVideoAd != null);
    }

    public void ShowRewardVideo() {

        Log.i(LOG_TAG, "Android调用ShowRewardVideo");
        // Replies "0" at once when nothing is ready, so a caller waiting on OnRewardVideoClose is
        // never left without a message.
        if (!HasRewardVideo()) {
            Log.i(LOG_TAG, "Android调用ShowRewardVideo,HasRewardVideo() == false");
            UnityPlayer.UnitySendMessage("TKNAdManager", "OnRewardVideoClose", "0");
            return;
        }

        Log.i(LOG_TAG, "Android调用ShowRewardVideo,HasRewardVideo() == true");

        mRewardVideoAd.showAd(UnityPlayer.currentActivity);
        // OnRewardVideoClose carries "1" only from onAdReward. Errors, skips and closes send "0",
        // while onAdShown and onAdVideoComplete only clear the ad and log.
        mRewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd ad) {
                // Clearing on show makes HasRewardVideo false while the video plays, so a second
                // ShowRewardVideo call replies "0" instead of showing the same ad again.
                mRewardVideoAd = null;
                MLog.d("Demo", "RewardVideo onAdShown");
            }

            @Override
            public void onAdClicked(MMRewardVideoAd ad) {
                MLog.d("Demo", "RewardVideo onAdClicked");
            }

            @Override
            public void onAdError(MMRewardVideoAd ad, MMAdError error) {
                mRewardVideoAd = null;
                UnityPlayer.UnitySendMessage("TKNAdManager", "OnRewardVideoClose", "0");
                MLog.d("Demo", "RewardVideo onAdError");
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd ad) {
                mRewardVideoAd = null;
                MLog.d("Demo", "RewardVideo onAdVideoComplete");
            }


            @Override
            public void onAdClosed(MMRewardVideoAd ad) {
                mRewardVideoAd = null;
                UnityPlayer.UnitySendMessage("TKNAdManager", "OnRewardVideoClose", "0");
                MLog.d("Demo", "RewardVideo onAdClosed");
            }

            @Override
            public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
                mRewardVideoAd = null;
                UnityPlayer.UnitySendMessage("TKNAdManager", "OnRewardVideoClose", "1");
                MLog.d("Demo", "RewardVideo onAdReward");
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd ad) {
                mRewardVideoAd = null;
                UnityPlayer.UnitySendMessage("TKNAdManager", "OnRewardVideoClose", "0");
                MLog.d("Demo", "RewardVideo onAdVideoSkipped");
            }
        });
    }


    // When Unity player unloaded move task to background
    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it, then hands it to the player.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }


    @Override
    protected void onDestroy() {
        // Only the currently held, not-yet-shown ads are released. The two ad types use different
        // release methods, and both are released before the player is destroyed.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.onDestroy();
        }
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    // With resizable windows the player is paused/resumed in onStop/onStart instead of onPause/onResume
    @Override
    protected void onStop() {
        super.onStop();
        // Exactly one of the onStop/onStart or onPause/onResume pairs acts, depending on this
        // flag, so the player is never paused or resumed twice for one transition.
        if (!MultiWindowSupport.getAllowResizableWindow(this))
            return;
        mUnityPlayer.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!MultiWindowSupport.getAllowResizableWindow(this))
            return;
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MultiWindowSupport.getAllowResizableWindow(this))
            return;
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MultiWindowSupport.getAllowResizableWindow(this))
            return;
        mUnityPlayer.resume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only TRIM_MEMORY_RUNNING_CRITICAL is forwarded as low memory. Every other level just
        // reaches the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events with action ACTION_MULTIPLE are not routed to onKeyDown or onKeyUp, so they are
        // injected here directly. Other actions take the default dispatch, which ends in the
        // handlers below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Forwards every key-up, including the back key, whose key-down onKeyDown does not
        // forward.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the SDK exit flow instead of reaching the player or the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MiCommplatform.getInstance().miAppExit(UnityPlayer.currentActivity, new OnExitListner() {
                @Override
                public void onExit(int code) {
                    if (code == 10001) {
                        // 游戏进程完全退出.
                        Process.killProcess(Process.myPid());
                    }
                }
            });
            // Marks the event as consumed, so the activity is not finished by the default back
            // behavior.
            return true;
        } else {
            return mUnityPlayer.injectEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events the view hierarchy did not consume are handed to the player, which decides
        // the return value.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Generic motion events are forwarded the same way, with the player's result returned.
        return mUnityPlayer.injectEvent(event);
    }
}
