/*
 * Drives the alarm editor through Robolectric, from the main list to the saved result. A freshly
 * built MainActivity lists the two default alarms, and a tap on its add button or on a row yields
 * the intent that starts EditActivity. The helpers open and answer the editor's choice dialogs.
 * Each test then reads Database, the AlarmManager shadow and the reloaded list to check what a
 * save did. scheduledAt and time are shared with ListActionsTest, which also compares a stored
 * nextTime with the trigger time of the matching scheduled alarm.
 */
package ej.easyjoy.easyclock;

import static ej.easyjoy.easyclock.MainScreenTest.nearest;
import static ej.easyjoy.easyclock.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.zhaopin.jian2019612112.R;

import ej.easyjoy.model.ClockModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class EditTest {

    @After
    public void tearDown() {
        // Clears the static Database instance after each test, so that a later test does not reuse
        // the one this test filled.
        Database.sInstance = null;
    }

    /** Opens the choice dialog behind the editor row rowId and returns its list. */
    private static RecyclerView openChoices(EditActivity edit, int rowId) {
        // The idle runs the posted work, so the dialog is showing before ShadowDialog is asked for
        // the latest one; the dialog's whole view is the entry list.
        edit.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
    }

    private static boolean selected(RecyclerView list, int index) {
        // An entry counts as chosen when its img check mark is visible, so selection is read from
        // what the user would see.
        return list.getChildAt(index).findViewById(R.id.img).getVisibility() == View.VISIBLE;
    }

    /** Taps entry index of the choice dialog, then its OK. */
    private static void choose(EditActivity edit, int rowId, int index) {
        // Tapping the entry alone marks it, and the OK button then confirms it; the final idle
        // lets the dialog close before the next step.
        RecyclerView list = openChoices(edit, rowId);
        list.getChildAt(index).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** When the alarm with this id is scheduled to ring, or -1. */
    static long scheduledAt(Context context, int id) {
        // Walks every alarm held by the shadow AlarmManager and matches on the ClockModel stored
        // under "data" in the "data" bundle of its PendingIntent, so every scheduled alarm must
        // carry that extra.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (((ClockModel) intent.getBundleExtra("data").getSerializable("data")).id == id) {
                // The trigger time is in epoch milliseconds, the same scale as time() returns, so
                // the two can be compared directly.
                return alarm.triggerAtTime;
            }
        }
        return -1;
    }

    static long time(String nextTime) throws Exception {
        // Parses in the default time zone to the start of that minute; for example a nextTime
        // ending in 07:15 gives 07:15:00.000, so it equals a trigger time only if that has zero
        // seconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(nextTime).getTime();
    }

    @Test
    public void addStoresSchedulesAndListsTheNewAlarm() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.add).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // A turn of a picker plays the tick.
        NumberPicker hour = edit.findViewById(R.id.hour);
        // Clears earlier plays first, so the later check sees only the sound caused by this key
        // press.
        shadowOf(SoundPlayUtils.mSoundPlayer).clearPlayed();
        hour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // DPAD_UP starts the picker's scroll; moving the looper clock by 500 ms and calling
        // computeScroll lets the scroll finish and report the value change that plays the tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        hour.computeScroll();
        assertTrue(shadowOf(SoundPlayUtils.mSoundPlayer).wasResourcePlayed(R.raw.numberpicker_value_change));

        // Two minutes from now keeps the new alarm ahead of the 07:00 and 09:00 defaults, so the
        // nearest line below shows it unless one of them is due within those two minutes.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 2);
        hour.setValue(soon.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) edit.findViewById(R.id.minute)).setValue(soon.get(Calendar.MINUTE));
        ((EditText) edit.findViewById(R.id.name)).setText("Run");
        ((EditText) edit.findViewById(R.id.content)).setText("Shoes");
        // Repeat entry 1 is expected to store repeatMode 256 with isRepeat set and to show as
        // "Every day"; putoff entry 2 is expected as 15 * 60 * 1000 = 900000 ms.
        choose(edit, R.id.repeat, 1);
        choose(edit, R.id.putoff, 2);
        // One tap on each toggle is expected to give ringType 1 and isVoiceOpen true.
        edit.findViewById(R.id.vibrate).performClick();
        edit.findViewById(R.id.voice).performClick();
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());

        List<ClockModel> stored = Database.getInstance(main).getAllClocks();
        assertEquals(3, stored.size());
        // The new alarm is third, after the two defaults that MainActivity already listed.
        ClockModel cm = stored.get(2);
        assertEquals(new SimpleDateFormat("HH:mm").format(soon.getTime()), cm.time);
        assertEquals("Run", cm.name);
        assertEquals("Shoes", cm.remindText);
        assertEquals(256, cm.repeatMode);
        assertTrue(cm.isRepeat);
        assertEquals(15 * 60 * 1000, cm.putOffTime);
        assertEquals(1, cm.ringType);
        assertTrue(cm.isVoiceOpen);
        assertTrue(cm.isOpen);
        // nextTime must be the minute of AlarmTools.calNextAlarmTime for this alarm, and the next
        // line checks that AlarmManager got exactly that minute.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(AlarmTools.calNextAlarmTime(cm)), cm.nextTime);
        assertEquals(time(cm.nextTime), scheduledAt(main, cm.id));

        // Pausing and resuming makes MainActivity read the database again, and the 100 ms of
        // looper time lets the rebuilt rows appear.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = ((ListView) main.findViewById(R.id.mainList)).getChildAt(2);
        assertEquals("Run", text(row, R.id.name));
        assertEquals("Every day", text(row, R.id.ringTime));
        // The nearest line reuses the row's span after the "Rings in " prefix, since the new alarm
        // is expected to ring first.
        assertEquals("Next alarm in " + text(row, R.id.nextring).substring("Rings in ".length()), nearest(main));
    }

    @Test
    public void tapOnARowEditsThatAlarm() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The idle lets the list lay out its rows before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.mainList);
        list.getChildAt(0).findViewById(R.id.root).performClick();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Row 0 is the default Work alarm, so the editor must open already filled with 07:00, its
        // name, weekdays and a 10 minute putoff.
        assertEquals(7, ((NumberPicker) edit.findViewById(R.id.hour)).getValue());
        assertEquals(0, ((NumberPicker) edit.findViewById(R.id.minute)).getValue());
        assertEquals("Work", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        assertEquals("Monday to Friday", text(edit.findViewById(R.id.repeat), R.id.repeat_text));
        assertEquals("10 minutes", text(edit.findViewById(R.id.putoff), R.id.putoff_text));

        ((NumberPicker) edit.findViewById(R.id.minute)).setValue(15);
        ((EditText) edit.findViewById(R.id.name)).setText("Office");
        edit.findViewById(R.id.save).performClick();
        List<ClockModel> stored = Database.getInstance(main).getAllClocks();
        // Still two alarms: saving an opened alarm updates it in place rather than adding a row.
        assertEquals(2, stored.size());
        assertEquals("07:15", stored.get(0).time);
        assertEquals("Office", stored.get(0).name);
        // Changing only the minute must move nextTime to 07:15 and reschedule it there.
        assertTrue(stored.get(0).nextTime.endsWith("07:15"));
        assertEquals(time(stored.get(0).nextTime), scheduledAt(main, stored.get(0).id));

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The same ListView object is reused after resume; its rows are rebuilt from the changed
        // record.
        assertEquals("07:15", text(list.getChildAt(0), R.id.time));
        assertEquals("Office", text(list.getChildAt(0), R.id.name));
    }

    @Test
    public void choiceDialogSelectsOneEntryAndBackLeavesWithoutSaving() {
        // Built without an intent, the editor starts a new alarm whose repeat choice is entry 0.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        RecyclerView list = openChoices(edit, R.id.repeat);
        assertTrue(selected(list, 0));
        assertFalse(selected(list, 3));
        list.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(selected(list, 0));
        // Only one entry can be marked: tapping entry 3 clears entry 0.
        assertTrue(selected(list, 3));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is cancelled rather than confirmed, yet the row shows entry 3, so the tap on
        // an entry already applies the choice.
        assertEquals("Saturday and Sunday", text(edit.findViewById(R.id.repeat), R.id.repeat_text));

        MainScreenTest.pressBack(edit);
        assertTrue(edit.isFinishing());
        // Only the editor ran here, so the table is expected to stay empty once back leaves
        // without saving.
        assertTrue(Database.getInstance(edit).getAllClocks().isEmpty());
    }
}
