// Stand-in for the Tencent ad SDK's interstitial listener, which is not served by any registry.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceive();

    public void onADClosed() {
    }
}
