// Stand-in for the Xiaomi ad SDK's reward, handed to the activity's listener.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
