package ej.easyjoy.easyclock;

import android.content.Context;

import java.util.Random;

public class Tools {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * getScale(context) + 0.5f);
    }

    /**
     * true in percent of the calls.
     */
    public static boolean doProbability(float percent) {
        return new Random().nextFloat() * 100 < percent;
    }

    /**
     * Ads show from the second start on: LogoActivity counts the starts in "openTimes".
     */
    public static boolean canShowAd() {
        return DataShare.getValue("openTimes") > 1;
    }
}
