// Stand-in for a loaded Xiaomi interstitial ad. Its viewer is a person: showing answers nothing by
// itself, and the interaction listener is kept where a test answers as the viewer would. Its
// release is written to android.util.Log under the tag "MiAd".
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.util.Log;

public class MMFullScreenInterstitialAd {
    public static FullScreenInterstitialAdInteractionListener listener;

    public void showAd(Activity activity) {
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener interactionListener) {
        listener = interactionListener;
    }

    public void onDestroy() {
        Log.i("MiAd", "interstitial onDestroy");
    }

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String message);
    }
}
