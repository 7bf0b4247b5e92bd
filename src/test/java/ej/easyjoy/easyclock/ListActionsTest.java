/*
 * Exercises the actions on a row of the main alarm list: the on/off switch, the long press with
 * its delete popup, and the slide that shows a Delete item. setUp builds MainActivity, idles so
 * the two default rows exist, and keeps a snapshot of the stored alarms. Each test then acts on
 * the rows and checks Database, the AlarmManager shadow through EditTest.scheduledAt,
 * notifications and the nearest line.
 */
package ej.easyjoy.easyclock;

import static ej.easyjoy.easyclock.EditTest.scheduledAt;
import static ej.easyjoy.easyclock.EditTest.time;
import static ej.easyjoy.easyclock.MainScreenTest.nearest;
import static ej.easyjoy.easyclock.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zhaopin.jian2019612112.R;

import ej.easyjoy.model.ClockModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ListActionsTest {
    /**
     * Fields are filled anew by setUp for every test; stored is a snapshot taken before the test
     * acts, so later state must be read from the database again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView list;
    private List<ClockModel> stored;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = main.findViewById(R.id.mainList);
        shadowOf(Looper.getMainLooper()).idle();
        stored = Database.getInstance(main).getAllClocks();
    }

    @After
    public void tearDown() {
        Database.sInstance = null;
    }

    private String span(int row) {
        // Strips the prefix from a row's countdown, e.g. "Rings in 5 h 12 min" gives "5 h 12 min",
        // the form the nearest line repeats.
        return text(list.getChildAt(row), R.id.nextring).substring("Rings in ".length());
    }

    private PopupWindow longPress(int row) {
        list.getChildAt(row).findViewById(R.id.root).performLongClick();
        // The popup is looked up on the application shadow after 100 ms of looper time, so each
        // call returns the popup this long press opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(main.getApplication()).getLatestPopupWindow();
    }

    /** Slides a finger over row 0 from fromX to toX and lifts it. */
    private void slide(float fromX, float toX) {
        // All four events share one timestamp and run along the middle of row 0's height.
        long t = SystemClock.uptimeMillis();
        float y = list.getChildAt(0).getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // A short 10 px move comes before the jump to toX, so the list sees a drag already under
        // way before the large step.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, fromX - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchTurnsAnAlarmOffAndOnAgain() throws Exception {
        View switchButton = list.getChildAt(0).findViewById(R.id.button);
        switchButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Switching off must save isOpen false, grey the countdown and cancel the alarm, leaving
        // Weekend as the nearest.
        assertFalse(Database.getInstance(main).getClockById(stored.get(0).id).isOpen);
        assertEquals(main.getResources().getColor(R.color.clock_item_close_text_color2),
                ((TextView) list.getChildAt(0).findViewById(R.id.nextring)).getCurrentTextColor());
        assertEquals(-1, scheduledAt(main, stored.get(0).id));
        assertEquals("Next alarm in " + span(1), nearest(main));

        switchButton.performClick();
        // Switched on again, the alarm is rescheduled at the nextTime it had before, taken from
        // the snapshot.
        assertEquals(time(stored.get(0).nextTime), scheduledAt(main, stored.get(0).id));

        // A one-shot alarm whose time has passed gets a new one when it is switched on.
        ClockModel once = AlarmTest.alarm(0);
        once.isOpen = false;
        // This nextTime lies in the past, so switching the alarm on has to work out a new time
        // rather than reuse it.
        once.nextTime = "2020-01-01 07:00";
        Database.getInstance(main).insertClock(once);
        // Pause and resume reload the list, so the inserted alarm appears as the third row.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(2).findViewById(R.id.button).performClick();
        String next = Database.getInstance(main).getClockById(once.id).nextTime;
        assertTrue(time(next) > System.currentTimeMillis());
        assertEquals(time(next), scheduledAt(main, once.id));
    }

    @Test
    public void longPressAsksBeforeDeleting() {
        PopupWindow popup = longPress(0);
        // The prompt quotes the name and then the time after two spaces.
        assertEquals("Delete the alarm \"Work\"  07:00", ((TextView) popup.getContentView().findViewById(R.id.text)).getText().toString());
        popup.getContentView().findViewById(R.id.cancel).performClick();
        // Three ways must close the popup without deleting: its cancel button, the back key sent
        // to its window, and a touch on its content view.
        assertFalse(popup.isShowing());
        popup = longPress(0);
        View window = popup.getContentView().getRootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
        popup = longPress(0);
        long t = SystemClock.uptimeMillis();
        popup.getContentView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(popup.isShowing());
        assertEquals(2, Database.getInstance(main).getAllClocks().size());

        ClockModel work = stored.get(0);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first, so the delete can be shown to remove it as well; it is
        // looked up by the clock id.
        AlarmTools.sendNotification(main, work);
        longPress(0).getContentView().findViewById(R.id.confirm).performClick();
        // Confirming removes the record, the row, the scheduled alarm and the notification.
        assertNull(Database.getInstance(main).getClockById(work.id));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(-1, scheduledAt(main, work.id));
        assertNull(shadowOf(notifications).getNotification(work.id));
    }

    @Test
    public void slidingARowLeftShowsDeleteWhichRemovesTheAlarm() {
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // A 30 px slide is too short: the row springs back to 0 and a tap still opens the editor.
        slide(300, 270);
        assertEquals(0, row.getChildAt(0).getTranslationX(), 0);
        row.getChildAt(0).findViewById(R.id.root).performClick();
        assertEquals(EditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        slide(300, 100);
        // A 200 px slide leaves the row shifted by -90 px, uncovering the menu in the row's second
        // child.
        assertEquals(-90, row.getChildAt(0).getTranslationX(), 0);
        TextView delete = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("Delete", delete.getText().toString());
        assertEquals(Color.rgb(0xF9, 0x3F, 0x25), ((ColorDrawable) delete.getBackground()).getColor());

        ClockModel work = stored.get(0);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(Database.getInstance(main).getClockById(work.id));
        // After the delete, Weekend moves up to row 0 and becomes the nearest alarm.
        assertEquals(1, list.getChildCount());
        assertEquals("Weekend", text(list.getChildAt(0), R.id.name));
        assertEquals(-1, scheduledAt(main, work.id));
        assertEquals("Next alarm in " + span(0), nearest(main));
    }
}
