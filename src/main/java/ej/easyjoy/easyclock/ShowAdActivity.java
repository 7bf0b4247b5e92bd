/*
 * Interstitial ad screen. If READ_EXTERNAL_STORAGE and READ_PHONE_STATE are both already granted,
 * it loads a Tencent interstitial and shows it once received; otherwise it closes at once without
 * asking for them. A failed load or closing the ad finishes the activity, and every finish plays
 * the slide_top exit animation.
 */
package ej.easyjoy.easyclock;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.zhaopin.jian2019612112.R;

public class ShowAdActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ad);
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            showAD();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Calling overridePendingTransition right after super.finish applies these animations to
        // this exit, for each of the three finish paths.
        overridePendingTransition(R.anim.slide_top_in, R.anim.slide_top);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    public void showAD() {
        final InterstitialAD iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_INTERSTITIAL_POS_ID");
        System.out.println("zzq1.0_1" + iad);
        iad.setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError error) {
                ShowAdActivity.this.finish();
            }

            @Override
            public void onADReceive() {
                iad.show();

            }

            @Override
            public void onADClosed() {
                System.out.println("zzq1.0 onNoAD");
                ShowAdActivity.this.finish();
            }

        });
        // Loading is asynchronous; the listener set above decides whether the ad is shown or the
        // screen closes.
        iad.loadAD();

    }


    private boolean checkPermission(String p) {
        // True only for a permission already granted; nothing here prompts the user.
        return ActivityCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED;
    }
}
