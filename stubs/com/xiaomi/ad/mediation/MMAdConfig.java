// Stand-in for the Xiaomi ad SDK's ad request settings; no ad service reads them here.
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageHeight;
    public int imageWidth;
    public int viewWidth;
    public int viewHeight;
    public Orientation interstitialOrientation;

    public void setInsertActivity(Activity activity) {
    }

    public void setRewardVideoActivity(Activity activity) {
    }

    public enum Orientation {
        ORIENTATION_VERTICAL
    }
}
