// Stand-in for the Xiaomi ad SDK's error, handed to the activity's listeners.
package com.xiaomi.ad.mediation;

public class MMAdError {
}
