// Stand-in for the Xiaomi game center SDK: no store service is reached. Login and the exit dialog
// are the person's: neither answers by itself; each keeps the activity's listener, where a test
// answers as the person would. Each call is written to android.util.Log under the tag
// "MiCommplatform".
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

public class MiCommplatform {
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    public OnLoginProcessListener loginListener;
    public OnExitListner exitListener;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
        Log.i("MiCommplatform", "onUserAgreed");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Log.i("MiCommplatform", "miLogin");
        loginListener = listener;
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        Log.i("MiCommplatform", "miAppExit");
        exitListener = listener;
    }
}
