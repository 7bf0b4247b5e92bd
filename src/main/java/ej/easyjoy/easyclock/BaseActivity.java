/*
 * Base screen for the app's activities. Once the window is attached, it colours the status and
 * navigation bars. Its lifecycle callbacks forward to protected hooks for banner, popup and ad
 * handling, which subclasses can override. onPause calls hideSupportPopupShow before
 * supportAdPause, and onDestroy runs releaseAllAd after the platform teardown.
 */
package ej.easyjoy.easyclock;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner.BannerView;
import com.zhaopin.jian2019612112.R;

public class BaseActivity extends Activity {
    private int mBaseHeight;
    private View view;

    private boolean canShowBanner = false;
    private BannerView mBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private RelativeLayout your_original_layout = null;

    /**
     * Finds the view with id root in whatever layout the subclass set; before setContentView, or
     * in a layout without that id, it returns null.
     */
    private View getContentView() {
        return findViewById(R.id.root);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs for every subclass once its window is attached, so no subclass has to colour the
        // bars itself.
        setWindowStatusBarColor(this,R.color.titlebar_color);
    }

    /**
     * On API 21 and later the layout extends under the bars and the window paints both bar
     * backgrounds from the titlebar_color and navigation_color resources. On API 19 and 20
     * StatusBarUtils handles it with colorResId. Older versions leave the bars unchanged.
     */
    public void setWindowStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // Without this flag the window does not draw the bar backgrounds, so the two colour
            // calls below would have no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.titlebar_color));
            window.setNavigationBarColor(getResources().getColor(R.color.navigation_color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

                StatusBarUtils.setStatusBarColor(activity, colorResId);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        supportAdResume();
    }

    protected void setCanShowBanner(boolean bEnable) {
        canShowBanner = bEnable;
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSupportPopupShow();
        supportAdPause();
    }

    private void supportAdResume() {
    }

    private void supportAdPause() {
    }

    protected void showBanner() {
    }

    protected void hiddenBanner() {
    }

    public void showSupportAd() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAllAd();
    }

    private void releaseAllAd() {
    }

    protected void initSupportAd() {
    }

    /**
     * Hides the soft keyboard for the window that owns view; if the input method service lookup
     * returns null, nothing happens.
     */
    protected void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }



    protected void initSupportPopupShow() {

    }

    protected void hideSupportPopupShow() {
    }

    protected void logAction(String action, String node) {
    }
}
