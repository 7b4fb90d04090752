// Stand-in for the Unity engine's player view: no engine runs here. Each call that the activity
// makes is written to android.util.Log under the tag "Unity", which is where a run or a test reads
// what the engine and the game receive.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        currentActivity = (Activity) context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        log("command line: " + currentActivity.getIntent().getStringExtra("unity"));
    }

    private static void log(String message) {
        Log.i("Unity", message);
    }

    /**
     * Unity's player calls the named method on the named GameObject in the running engine; this
     * stub only logs the call as object.method(argument).
     */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        log(gameObject + "." + method + "(" + argument + ")");
    }

    public void pause() {
        log("pause");
    }

    public void resume() {
        log("resume");
    }

    public void lowMemory() {
        log("lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        log("configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        log("windowFocusChanged " + hasFocus);
    }

    public void newIntent(Intent intent) {
        log("newIntent " + intent.getAction());
    }

    public void destroy() {
        log("destroy");
    }

    public boolean injectEvent(InputEvent event) {
        log("injectEvent " + event);
        return true;
    }
}
