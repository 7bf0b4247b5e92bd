// Stand-in for the Tencent ad SDK's splash ad, which is not served by any registry: no ad is ever
// served, so the listener hears onNoAD at once.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public SplashAD(Activity activity, ViewGroup container, View skipContainer, String appId,
                    String posId, SplashADListener listener, int fetchDelay) {
        listener.onNoAD(new AdError("no ad"));
    }
}
