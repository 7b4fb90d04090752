// Stand-in for the Pangle ad SDK: no ad service is reached. Its permission request is only written
// to android.util.Log under the tag "TTAdSdk".
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final AdManager AD_MANAGER = new AdManager();

    public static AdManager getAdManager() {
        return AD_MANAGER;
    }

    public static class AdManager {
        public void requestPermissionIfNecessary(Context context) {
            Log.i("TTAdSdk", "requestPermissionIfNecessary");
        }
    }
}
