/*
 * Covers the launch path and the main screen, and holds helpers that EditTest and ListActionsTest
 * share. launch starts LogoActivity with the launcher intent, moves the looper clock until it
 * finishes, and returns the intent it started next. The tests check the list of default alarms and
 * the nearest line, the help screen, and the double back press that leaves the app.
 */
package ej.easyjoy.easyclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zhaopin.jian2019612112.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        Database.sInstance = null;
    }

    /**
     * Reads the text of a TextView under parent; a wrong id or a view that is not a TextView fails
     * the cast or the lookup.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String nearest(MainActivity main) {
        return ((TextView) main.findViewById(R.id.nearest_clock)).getText().toString();
    }

    static void pressBack(android.app.Activity activity) {
        // Back is sent as a key down followed by a key up, as a real key press would arrive.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Starts the launcher activity as the phone does and returns what it opens next. */
    static Intent launch() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // 1500 ms of looper time lets LogoActivity's delayed step run before checking that it
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(logo.isFinishing());
        return shadowOf(logo).getNextStartedActivity();
    }

    @Test
    public void everyStartOpensTheListWithOrWithoutTheSplashAd() {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // After the first start the ad check is false, and the second start still ends on
        // MainActivity.
        assertFalse(Tools.canShowAd());
        // The second start asks the splash ad stand-in, which has none.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // Each launch counts once, so two launches leave openTimes at 2.
        assertEquals(2, DataShare.getValue("openTimes"));
    }

    @Test
    public void newInstallListsTheTwoDefaultAlarmsUntilBothAreOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.mainList);
        assertEquals(2, list.getChildCount());
        View work = list.getChildAt(0);
        View weekend = list.getChildAt(1);
        assertEquals("07:00", text(work, R.id.time));
        assertEquals("Work", text(work, R.id.name));
        assertEquals("Monday to Friday", text(work, R.id.ringTime));
        assertEquals("09:00", text(weekend, R.id.time));
        assertEquals("Weekend", text(weekend, R.id.name));
        assertEquals("Saturday and Sunday", text(weekend, R.id.ringTime));
        String workLeft = text(work, R.id.nextring);
        String weekendLeft = text(weekend, R.id.nextring);
        // The countdown has the form "Rings in H h M min".
        assertTrue(workLeft, workLeft.matches("Rings in \\d+ h \\d+ min"));
        // The nearest line shows the span of the alarm that rings first.
        java.util.List<ej.easyjoy.model.ClockModel> stored = Database.getInstance(main).getAllClocks();
        // Comparing the nextTime strings works because the zero-padded "yyyy-MM-dd HH:mm" form
        // sorts in time order.
        String first = stored.get(0).nextTime.compareTo(stored.get(1).nextTime) < 0 ? workLeft : weekendLeft;
        assertEquals("Next alarm in " + first.substring("Rings in ".length()), nearest(main));

        work.findViewById(R.id.button).performClick();
        // The second row is fetched again after the first switch, since the list may rebuild its
        // rows.
        list.getChildAt(1).findViewById(R.id.button).performClick();
        // With both switches off, the nearest line states that no alarm is on.
        assertEquals("No alarm is on", nearest(main));
    }

    @Test
    public void tipsOpenTheHelpScreenWhoseBackClosesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tips).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), help.getComponent().getClassName());
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, help).setup().get();
        helper.findViewById(R.id.back).performClick();
        assertTrue(helper.isFinishing());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressBack(main);
        // The first press only shows the toast.
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 2 s the first press is forgotten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After 2000 ms the earlier press no longer counts, so this press warns again; the next
        // press, with no looper time passing, leaves.
        pressBack(main);
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }
}
