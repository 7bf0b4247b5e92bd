package ej.easyjoy.easyclock;

import static ej.easyjoy.easyclock.MainScreenTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zhaopin.jian2019612112.R;

import ej.easyjoy.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app as the phone does (ClockApplication, LogoActivity, then MainActivity)
 * and prints what the main screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

    @Test
    public void show() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreenTest.launch()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(MainScreenTest.nearest(main));
        ListView list = main.findViewById(R.id.mainList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.time) + "  " + text(row, R.id.name) + "  " + text(row, R.id.ringTime)
                    + "  " + text(row, R.id.nextring) + "  "
                    + (((SwitchButton) row.findViewById(R.id.button)).getState() ? "on" : "off"));
        }
    }
}
