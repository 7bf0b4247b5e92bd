/*
 * Launch splash screen. After a one-second pause it either shows a Tencent splash ad or, after a
 * further 500 ms, opens MainActivity, passing the stored defaultLunch value as the type extra.
 * Each exit to MainActivity goes through goToLaunch, which cancels the shared mTimeOutRunnable,
 * starts MainActivity and finishes this screen. A timeout, the ad callbacks and the return from a
 * clicked ad all compete to leave. bClicked hands the launch after an ad click to onResume.
 */
package ej.easyjoy.easyclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.mobads.SplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.zhaopin.jian2019612112.R;

public class LogoActivity extends Activity {
    /**
     * Bound to the main looper, so every delayed step, including ones reposted from ad callbacks,
     * runs on the UI thread where startActivity and finish are called.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout mContainer;
    private boolean backFromAds;
    /**
     * Value of the defaultLunch preference, 0 when never set, forwarded to MainActivity.
     */
    private int mIndex;
    /**
     * Set by an ad click; onADDismissed then skips launching.
     */
    private boolean bClicked = false;
    private SplashAd mBaiduSplash;
    private SplashAD mTencentSplash;
    /**
     * Shared timeout; goToLaunch, onPause and the ad callbacks remove it, so a launch already made
     * by another path is not repeated by it.
     */
    public Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            goToLaunch(mIndex);
        }
    };

    private static final boolean AUTO_HIDE = true;
    /**
     * Extra wait before the default launch when no ad is tried, giving 1000 + 500 = 1500 ms on the
     * splash in total.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 500;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            //判断该Activity是不是任务空间的源Activity
            //“非”也就是说第二次启动时，直接finish()退出
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            // Only a launcher MAIN intent is dropped here, so tapping the launcher icon while the
            // app's task already exists just closes this copy; other intents fall through and show
            // the splash.
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_logo);
        mContainer = (LinearLayout) findViewById(R.id.ads_contaner);

        mIndex = DataShare.getValue("defaultLunch");
        // Counts launches that get past the check above: each adds 1 to openTimes, so the third
        // such launch stores 3.
        DataShare.putValue("openTimes", DataShare.getValue("openTimes") + 1);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    boolean isCanAds = Tools.canShowAd();
                    // The ad is attempted only when Tools.canShowAd and Tools.doProbability(100)
                    // both return true; otherwise MainActivity opens 500 ms later.
                    if (isCanAds && Tools.doProbability(100)) {
                        showSplash();
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goToLaunch(mIndex);
                                Log.d("zzq...", "goToLaunch");
                                finish();
                            }
                        }, AUTO_HIDE_DELAY_MILLIS);

                    }

            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user comes back here after following a clicked ad, and bClicked turns that return
        // into the launch of MainActivity instead of leaving them on the splash.
        if (bClicked) {
            goToLaunch(mIndex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the timeout on pause keeps it from launching MainActivity while a clicked ad's
        // destination is in front.
        handler.removeCallbacks(mTimeOutRunnable);
    }

    /**
     * Worst case with no SDK callback: the 1000 ms before this call plus the 4000 ms timeout, so
     * MainActivity opens about 5 s after onCreate.
     */
    private void showSplash() {
        // Fallback: if the ad SDK gives no callback within 4 s, mTimeOutRunnable still opens
        // MainActivity. onPause removes it once the screen is left.
        handler.postDelayed(mTimeOutRunnable, 4000);
        if (Tools.doProbability(100)) {
            mTencentSplash = new SplashAD(this, mContainer, null, "YOUR_GDT_APP_ID",
                    "YOUR_GDT_SPLASH_POS_ID", new SplashADListener() {
                @Override
                public void onADDismissed() {
                    Log.i("Splash ad", "tencent onADDismissed ");
                    // After a click the launch is left to onResume, so MainActivity is not started
                    // twice.
                    if (!bClicked) {
                        goToLaunch(mIndex);
                        Log.d("zzq5555", "GoL");
                    }
                }

                @Override
                public void onNoAD(AdError error) {
                    Log.i("Splash ad", "tencent adError " + error.getErrorMsg());
                    // Posting with zero delay defers the launch until the SDK's callback has
                    // returned, still on the main thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(mTimeOutRunnable);
                            goToLaunch(mIndex);
                            Log.d("zzq55555", "gol");
                        }
                    }, 0);
                }

                @Override
                public void onADPresent() {
                    Log.i("Splash ad", "tencent onADPresent");
                    // A shown ad ends in onADDismissed, so the timeout is no longer needed.
                    handler.removeCallbacks(mTimeOutRunnable);
                }

                @Override
                public void onADClicked() {
                    Log.i("Splash ad", "tencent onADClicked");
                    // The timeout is removed so the visit to the ad's target is not cut short by a
                    // launch in the background.
                    handler.removeCallbacks(mTimeOutRunnable);
                    backFromAds = true;
                    bClicked = true;
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    Log.i("Splash ad", "tencent tick = " + millisUntilFinished);
                }

                @Override
                public void onADExposure() {
                    Log.i("Splash ad", "tencent onADExposure");
                }
            }, 3000);
        }

    }



    private void goToLaunch(int index) {
        // Removing the timeout first means it cannot fire later and start a second MainActivity.
        handler.removeCallbacks(mTimeOutRunnable);
            Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", index);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBaiduSplash = null;
        mTencentSplash = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed during the splash. The screen is left through goToLaunch or the delayed
        // default launch.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;  //不做任何事情
        }
        return super.onKeyDown(keyCode, event);
    }
}
