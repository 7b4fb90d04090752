/*
 * Drives UnityPlayerActivity under Robolectric and checks what it passes to the engine, the ad
 * loaders and the game center by reading android.util.Log. Each test first calls launch, then
 * calls the activity's game-facing methods or feeds it lifecycle and input events. The logging
 * UnityPlayer, ad and MiCommplatform classes keep the activity's listeners in static or singleton
 * fields, and tests call those listeners as the viewer or service would. The log helpers filter
 * ShadowLog by tag, and afterStart drops the engine's two start lines, so each expected list holds
 * only what the test itself caused.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Lines that UnityPlayer.UnitySendMessage writes for the game's ad callbacks, formed as
     * object.method(argument); the video close carries 1 for an earned reward and 0 otherwise.
     */
    private static final String INTERSTITIAL_CLOSE = "Unity: TKNAdManager.OnInterstitialClose()";
    private static final String REWARD = "Unity: TKNAdManager.OnRewardVideoClose(1)";
    private static final String NO_REWARD = "Unity: TKNAdManager.OnRewardVideoClose(0)";

    /**
     * Set by launch, so each test must call launch before using controller or activity.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    /** Launches the app as Android does: the package's launcher intent, resolved from the manifest. */
    private void launch(String unityExtra) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails here, before the activity is built, if the manifest's launcher entry names another
        // activity; a package with no launcher entry gives a null intent and a
        // NullPointerException here instead.
        assertEquals(UnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
        intent.putExtra("unity", unityExtra);
        // setup runs create, start, postCreate and resume and makes the activity visible, which
        // puts the command-line line and the first resume line at the head of the Unity log.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    /** What the stand-ins logged under the given tags, in order, as "tag: message". */
    private static List<String> log(String... tags) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps the log order across tags, so a list built from several tags shows how their
            // calls interleave, as the destroy-order check needs.
            if (List.of(tags).contains(item.tag)) {
                lines.add(item.tag + ": " + item.msg);
            }
        }
        return lines;
    }

    /** The engine's log past its first two lines, the command line and the first resume. */
    private static List<String> afterStart(String... tags) {
        List<String> lines = log(tags.length == 0 ? new String[]{"Unity"} : tags);
        // Drops exactly two lines whatever the tags, so any tag passed here must log nothing
        // before the engine's first two lines; with fewer than two matching lines subList throws.
        return lines.subList(2, lines.size());
    }

    private void assertLastRequest(int requestCode, String... permissions) {
        // Reads only the most recent request, so each check must come straight after the call it
        // checks, and the permission order is compared as well as the set.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertEquals(Arrays.asList(permissions), Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void startsFromTheLauncherWithTheEngineViewAsContent() {
        launch("-force-gles30");

        assertEquals("com.welberex.countandbounce.mi", activity.getPackageName());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals("-force-gles30", activity.getIntent().getStringExtra("unity"));
        assertEquals("Unity: command line: -force-gles30", log("Unity").get(0));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(activity.mUnityPlayer, content.getChildAt(0));
        assertTrue(activity.mUnityPlayer.isFocused());
    }

    @Test
    public void userAgreementAsksTheAdSdkThenForMissingPermissions() {
        launch(null);
        activity.AlertUserAgreement();
        // Checked after the first call, so exactly one permission call reaches the ad SDK for one
        // agreement.
        assertEquals(List.of("TTAdSdk: requestPermissionIfNecessary"), log("TTAdSdk"));
        // With nothing granted, all three are asked at once under code 100.
        assertLastRequest(100, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // Granting storage alone changes the request to code 1 and location only, although phone
        // state is still missing too: one permission per call, location first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.AlertUserAgreement();
        assertLastRequest(1, Manifest.permission.ACCESS_FINE_LOCATION);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.AlertUserAgreement();
        // With storage and location granted, phone state is the one left and is asked under code
        // 1.
        assertLastRequest(1, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void mediationInitFromTheUserAgreementPreloadsBothAds() {
        launch(null);
        // Launch alone loads no ad; the agreement's mediation init succeeds at once and starts
        // both loads, and each load is answered with an ad at once.
        assertFalse(activity.HasInterstitial() || activity.HasRewardVideo());

        activity.AlertUserAgreement();

        assertTrue(activity.HasInterstitial() && activity.HasRewardVideo());
    }

    @Test
    public void interstitialLoadsOnceShowsAndClosesOnTheViewersAnswers() {
        launch(null);
        // With no ad held, showing sends the close message at once, so the game hears back even
        // when nothing can be shown.
        activity.ShowInterstitial();
        assertEquals(List.of(INTERSTITIAL_CLOSE), afterStart());

        activity.LoadInterstitial();
        // Clearing the kept listener and loading again proves the second load never reached the
        // loader while an ad was held, since any load call sets the listener again.
        MMAdFullScreenInterstitial.listener = null;
        activity.LoadInterstitial();
        assertNull(MMAdFullScreenInterstitial.listener);
        assertTrue(activity.HasInterstitial());

        activity.ShowInterstitial();
        // A click leaves the ad held; only the close clears it and sends the second close message.
        MMFullScreenInterstitialAd.listener.onAdClicked(null);
        assertTrue(activity.HasInterstitial());
        MMFullScreenInterstitialAd.listener.onAdClosed(null);
        assertFalse(activity.HasInterstitial());
        assertEquals(List.of(INTERSTITIAL_CLOSE, INTERSTITIAL_CLOSE), afterStart());
    }

    @Test
    public void rewardedVideoSendsOneOnlyForTheReward() {
        launch(null);
        activity.ShowRewardVideo();

        activity.LoadRewardVideo();
        assertTrue(activity.HasRewardVideo());
        activity.ShowRewardVideo();
        // Unlike the interstitial, the video stops being held once it is shown rather than once it
        // is closed.
        MMRewardVideoAd.listener.onAdShown(null);
        assertFalse(activity.HasRewardVideo());
        MMRewardVideoAd.listener.onAdReward(null, new MMAdReward());
        // The close after a reward still sends 0, so a rewarded view gives the game 1 then 0, and
        // the 1 alone marks the reward.
        MMRewardVideoAd.listener.onAdClosed(null);

        assertEquals(List.of(NO_REWARD, REWARD, NO_REWARD), afterStart());
    }

    @Test
    public void failedLoadsSendTheCloseMessageAndAFreshInterstitialLoaderFollows() {
        launch(null);
        activity.LoadInterstitial();
        // A load error clears the held ad and sends the same close message that a viewer's close
        // sends.
        MMAdFullScreenInterstitial.listener.onFullScreenInterstitialAdLoadError(new MMAdError());
        assertFalse(activity.HasInterstitial());
        // Because the error cleared the held ad, this load reaches the loader again and is
        // answered with an ad at once.
        activity.LoadInterstitial();
        assertTrue(activity.HasInterstitial());
        // A null ad in the loaded callback counts as a failure: nothing is held and the close
        // message is sent again.
        MMAdFullScreenInterstitial.listener.onFullScreenInterstitialAdLoaded(null);
        assertFalse(activity.HasInterstitial());

        activity.LoadRewardVideo();
        MMAdRewardVideo.listener.onRewardVideoAdLoadError(new MMAdError());
        // The rewarded loader treats an error and a null ad alike, each sending 0.
        MMAdRewardVideo.listener.onRewardVideoAdLoaded(null);

        assertEquals(List.of(INTERSTITIAL_CLOSE, INTERSTITIAL_CLOSE, NO_REWARD, NO_REWARD), afterStart());
    }

    @Test
    public void loginAgreesFirstAndSendsOneOnSuccess() {
        launch(null);
        activity.LoginGame();
        // onUserAgreed comes before miLogin, and only miLogin keeps a listener for the test to
        // answer.
        assertEquals(List.of("MiCommplatform: onUserAgreed", "MiCommplatform: miLogin"), log("MiCommplatform"));

        // Code 0 is the success that the game receives as 1.
        MiCommplatform.getInstance().loginListener.finishLoginProcess(0, null);

        assertEquals(List.of("Unity: getPermission.LoginGameCallBack(1)"), afterStart());
    }

    @Test
    public void loginFailuresSendZeroButCode18006SendsNothing() {
        launch(null);
        activity.LoginGame();
        // Because afterStart reads the whole log, a line from -18006 would also show in the check
        // after the -1 answer.
        MiCommplatform.getInstance().loginListener.finishLoginProcess(-18006, null);
        assertEquals(List.of(), afterStart());

        MiCommplatform.getInstance().loginListener.finishLoginProcess(-1, null);
        assertEquals(List.of("Unity: getPermission.LoginGameCallBack(0)"), afterStart());
    }

    @Test
    public void exitAndTheBackKeyEndTheProcessOnlyOnCode10001() {
        launch(null);
        activity.ExitGame();
        MiCommplatform.getInstance().exitListener.onExit(10002);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Clearing the listener that ExitGame left proves the back key makes a fresh miAppExit
        // call; without one, the onExit call below would throw a NullPointerException.
        MiCommplatform.getInstance().exitListener = null;
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        MiCommplatform.getInstance().exitListener.onExit(10001);

        // Only code 10001 kills the process, and neither exit path sends anything to the game.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(List.of(), afterStart());
    }

    @Test
    public void lifecycleReachesTheEngineAndDestroyReleasesAdsFirst() {
        launch(null);
        activity.LoadInterstitial();
        activity.LoadRewardVideo();
        // Copies the current configuration so that only the orientation differs;
        // ORIENTATION_LANDSCAPE is 2, hence the expected "configurationChanged 2".
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Intent intent = new Intent("next");

        // Robolectric calls onConfigurationChanged only for changes the manifest entry lists in
        // configChanges and recreates the activity otherwise, so the single configurationChanged
        // line also rests on that entry.
        controller.pause().resume().configurationChange(landscape);
        activity.onLowMemory();
        // Three memory calls give two lowMemory lines, so one of the two trim levels is not passed
        // to the engine.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        controller.windowFocusChanged(false).newIntent(intent);
        // newIntent replaces the activity's intent as well as forwarding the intent to the engine.
        assertEquals(intent, activity.getIntent());
        // Stop logs nothing here; destroy releases the rewarded video, then the interstitial, and
        // only then the engine.
        controller.pause().stop().destroy();

        assertEquals(List.of("Unity: pause", "Unity: resume", "Unity: configurationChanged 2",
                "Unity: lowMemory", "Unity: lowMemory", "Unity: windowFocusChanged false",
                "Unity: newIntent next", "Unity: pause", "MiAd: reward video destroy",
                "MiAd: interstitial onDestroy", "Unity: destroy"), afterStart("Unity", "MiAd"));
    }

    @Test
    public void resizableWindowPausesAndResumesOnStopAndStart() {
        launch(null);
        // In multi-window mode the engine's pause and resume move from onPause and onResume to
        // onStop and onStart, so pause alone logs nothing.
        shadowOf(activity).setInMultiWindowMode(true);

        controller.pause();
        assertEquals(List.of(), afterStart());
        controller.stop().start();

        assertEquals(List.of("Unity: pause", "Unity: resume"), afterStart());
    }

    @Test
    public void multipleKeysTouchAndGenericMotionReachTheEngine() {
        launch(null);
        long now = SystemClock.uptimeMillis();
        // One motion event serves both the touch and the generic-motion dispatch, each giving one
        // injectEvent line.
        MotionEvent motion = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);

        // This constructor builds an ACTION_MULTIPLE event that carries the characters, which
        // reaches the engine as a single line rather than a down and an up.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        assertTrue(activity.dispatchTouchEvent(motion));
        assertTrue(activity.dispatchGenericMotionEvent(motion));

        assertEquals(3, afterStart().size());
        // KeyEvent.toString names the action, which lets the line be matched.
        assertTrue(afterStart().get(0).contains("ACTION_MULTIPLE"));
    }

    @Test
    public void otherKeysGoThroughKeyDownAndKeyUp() {
        launch(null);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));

        assertTrue(afterStart().get(0).contains("ACTION_DOWN"));
        assertTrue(afterStart().get(1).contains("ACTION_UP"));
    }

    @Test
    public void unloadedEngineMovesTheTaskToTheBackAndQuittedDoesNothing() {
        launch(null);
        activity.onUnityPlayerQuitted();
        // Quitting leaves the task in place; only unloading sends the task to the back.
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
