/*
 * Starts the Umeng analytics agent with the app key and the "default" channel.
 */
package ej.easyjoy.easyclock;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class Analytics {

    public static void init(Context context) {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, "YOUR_UMENG_APP_KEY", "default"));
    }
}
