// Stand-in for the Xiaomi game center's exit callback, spelled as the activity spells it.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
