/*
 * Paints a colour behind the status bar by letting the window lay out under the bar and adding a
 * view of the bar's height at the top of the decor view.
 */
package ej.easyjoy.easyclock;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class StatusBarUtils {

    /**
     * Android 4.4: a translucent status bar with a view of the given colour under it.
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The bar's height comes from the system dimension status_bar_height, looked up by name in
        // the android package.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        View bar = new View(activity);
        bar.setBackgroundColor(activity.getResources().getColor(colorResId));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(id)));
    }
}
