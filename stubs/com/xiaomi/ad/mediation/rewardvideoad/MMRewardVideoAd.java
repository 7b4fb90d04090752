// Stand-in for a loaded Xiaomi rewarded video. Its viewer is a person: showing answers nothing by
// itself, and the interaction listener is kept where a test answers as the viewer would. Its
// release is written to android.util.Log under the tag "MiAd".
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdError;

public class MMRewardVideoAd {
    public static RewardVideoAdInteractionListener listener;

    public void showAd(Activity activity) {
    }

    public void setInteractionListener(RewardVideoAdInteractionListener interactionListener) {
        listener = interactionListener;
    }

    public void destroy() {
        Log.i("MiAd", "reward video destroy");
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }
}
