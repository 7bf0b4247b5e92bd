// Stand-in for the Tencent ad SDK's interstitial ad, which is not served by any registry: no ad
// is ever served, so loadAD tells the listener onNoAD.
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private AbstractInterstitialADListener mListener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        mListener.onNoAD(new AdError("no ad"));
    }

    public void show() {
    }
}
