/*
 * Runs the alarm flow under Robolectric, from storing and scheduling an alarm through the ringing
 * AlarmActivity to snooze and dismissal. Each test builds a model with alarm, stores and schedules
 * it through AlarmTools.dealAlarm, and then checks the effects on the shadow alarm manager, media
 * player, vibrator, notification manager, speech engine and toasts. fire and ring launch
 * AlarmActivity from the scheduled PendingIntent's saved intent, so the screen gets what the
 * system would deliver. Several helpers sleep in real time between main-looper idles and poll the
 * activity's mTimer field.
 */
package ej.easyjoy.easyclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zhaopin.jian2019612112.R;

import ej.easyjoy.model.ClockModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * setUp registers this content URI as 60 s of media, so MediaPlayer.prepare succeeds on it.
     */
    private static final String RING = "content://media/internal/audio/media/7";
    /**
     * The same minute-precision pattern the app stores nextTime in.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(RING)), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        // Drops the shared Database so the next test opens it through its own application context.
        Database.sInstance = null;
    }

    /** An open 07:00 alarm with every option on; repeat is the index of its repeat choice. */
    static ClockModel alarm(int repeat) {
        ClockModel cm = new ClockModel();
        cm.time = "07:00";
        cm.name = "Gym";
        cm.remindText = "Bring shoes";
        cm.isOpen = true;
        // repeat 2 gives 65536, the Monday to Friday mode.
        cm.repeatMode = 1 << (8 * repeat);
        cm.isRepeat = repeat > 0;
        cm.putOffTime = 10 * 60 * 1000;
        cm.ringType = 3;
        cm.isVoiceOpen = true;
        // The alarm rings the registered URI instead of the default tone.
        cm.ringPath = RING;
        return cm;
    }

    /** Stores and schedules the alarm, then fires it: AlarmActivity opens with its intent. */
    private ActivityController<AlarmActivity> fire(ClockModel cm) {
        // insertClock sets cm.id, which the PendingIntent, the notification and later lookups all
        // key on.
        Database.getInstance(app).insertClock(cm);
        AlarmTools.dealAlarm(app, cm);
        // getNextScheduledAlarm also takes the alarm off the shadow's list, so later checks see
        // only what the ringing screen schedules.
        Intent intent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        // setup brings the activity to resumed and visible.
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup();
    }

    /** Fires the alarm and waits until its screen has slid in and its first second has passed. */
    private AlarmActivity ring(ClockModel cm) throws InterruptedException {
        AlarmActivity activity = fire(cm).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForAnimation(activity);
        return activity;
    }

    private static void waitForAnimation(AlarmActivity activity) throws InterruptedException {
        do {
            // Real time has to pass between idles. The loop ends only once activity.mTimer is null
            // and has no limit of its own.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (activity.mTimer != null);
    }

    /** Drags a finger up the screen from fromY to toY and lifts it after holdMillis. */
    private static void drag(AlarmActivity activity, float fromY, float toY, long holdMillis) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // All three events carry time t, so any pause between move and up comes only from the real
        // sleep below.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, toY, 0));
        Thread.sleep(holdMillis);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    private boolean vibrating() {
        // The shadow vibrator reports whether a vibration is running; the cancel in stopAlarm
        // turns it off.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void openAlarmIsScheduledAsExactWakeUpThatOpensTheRingingScreen() throws Exception {
        // Mode 2 is Monday to Friday.
        ClockModel cm = alarm(2);
        Database.getInstance(app).insertClock(cm);
        AlarmTools.dealAlarm(app, cm);
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        // The trigger equals the stored nextTime to the millisecond, with seconds at zero.
        assertEquals(format.parse(cm.nextTime).getTime(), scheduled.triggerAtTime);
        Intent intent = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), intent.getComponent().getClassName());
        // The model arrives in the bundled "data" extra and keeps its database id.
        assertEquals(cm.id, ((ClockModel) intent.getBundleExtra("data").getSerializable("data")).id);

        cm.isOpen = false;
        // The alarm is now switched off and not snoozed, so dealAlarm cancels it by the same
        // request code and the list empties.
        AlarmTools.dealAlarm(app, cm);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void nextAlarmTimeFollowsEachRepeatMode() {
        // 18 December 2026 is a Friday. Seconds and milliseconds are zeroed so that the 07:00 case
        // below matches the alarm time exactly.
        Calendar friday = Calendar.getInstance();
        friday.set(2026, Calendar.DECEMBER, 18, 8, 0, 0);
        friday.set(Calendar.MILLISECOND, 0);
        // From Friday 08:00 the 07:00 time has passed, so once, daily and weekend move to
        // Saturday, while weekdays skip ahead to Monday the 21st.
        assertEquals("2026-12-19 07:00", format.format(AlarmTools.calNextAlarmTime(alarm(0), friday)));
        assertEquals("2026-12-19 07:00", format.format(AlarmTools.calNextAlarmTime(alarm(1), friday)));
        assertEquals("2026-12-21 07:00", format.format(AlarmTools.calNextAlarmTime(alarm(2), friday)));
        assertEquals("2026-12-19 07:00", format.format(AlarmTools.calNextAlarmTime(alarm(3), friday)));
        // Before the alarm's time it rings the same day; at that very minute it does not.
        friday.set(Calendar.HOUR_OF_DAY, 6);
        assertEquals("2026-12-18 07:00", format.format(AlarmTools.calNextAlarmTime(alarm(2), friday)));
        friday.set(Calendar.HOUR_OF_DAY, 7);
        // c equals now and is not after it, so c moves to Saturday, and then the weekday loop
        // skips Saturday and Sunday.
        assertEquals("2026-12-21 07:00", format.format(AlarmTools.calNextAlarmTime(alarm(2), friday)));
        assertEquals("2026-12-19 07:00", format.format(AlarmTools.calNextAlarmTime(alarm(0), friday)));
        // From Sunday noon the weekend alarm waits for next Saturday.
        friday.set(2026, Calendar.DECEMBER, 20, 12, 0);
        // Sunday noon first moves to Monday, and the weekend loop then walks Monday to Friday
        // before stopping on Saturday the 26th.
        assertEquals("2026-12-26 07:00", format.format(AlarmTools.calNextAlarmTime(alarm(3), friday)));
    }

    @Test
    public void ringingScreenShowsTheAlarmRingsVibratesNotifiesSpeaksAndSchedulesTheNextRing() throws Exception {
        ClockModel cm = alarm(1);
        // alarm(1) repeats daily, so after ringing it stays open and is rescheduled.
        AlarmActivity activity = ring(cm);
        Date now = new Date();
        assertEquals(new SimpleDateFormat("HH:mm").format(now), ((TextView) activity.findViewById(R.id.time)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.date)).getText().toString().endsWith(new SimpleDateFormat("EEEE").format(now)));
        TextView name = activity.findViewById(R.id.name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Gym", name.getText().toString());
        assertEquals("Bring shoes", ((TextView) activity.findViewById(R.id.content)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(AlarmTools.mPlayer).getState());
        assertTrue(AlarmTools.mPlayer.isLooping());
        assertTrue(vibrating());
        assertNotNull(shadowOf(notifications()).getNotification(cm.id));
        // The test runs the engine's init callback itself, with SUCCESS, so that the listener
        // reaches speak.
        shadowOf(AlarmTools.mTts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Only the end is checked, since the spoken text starts with the current HH:mm.
        assertTrue(shadowOf(AlarmTools.mTts).getLastSpokenText().endsWith("Gym Bring shoes"));

        String next = format.format(AlarmTools.calNextAlarmTime(cm));
        // The stored nextTime is the value calNextAlarmTime gives now.
        assertEquals(next, Database.getInstance(app).getClockById(cm.id).nextTime);
        // peek leaves the alarm in place. The one fire took is gone, so this is the rescheduled
        // ring.
        assertEquals(format.parse(next).getTime(), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void oneShotAlarmSwitchesOffWhenItRingsAndRingTypeOneDoesNotVibrate() throws Exception {
        ClockModel cm = alarm(0);
        // ringType 1 rings without vibration.
        cm.ringType = 1;
        ring(cm);
        assertFalse(Database.getInstance(app).getClockById(cm.id).isOpen);
        // Nothing is left: fire took the first alarm off the list, and a one-shot alarm schedules
        // nothing more.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(vibrating());
    }

    @Test
    public void snoozeStopsTheAlarmAndSchedulesItAgainAfterItsSnoozeTime() throws Exception {
        ClockModel cm = alarm(1);
        AlarmActivity activity = ring(cm);
        // before and after bracket the click in wall-clock milliseconds.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.putoff).performClick();
        long after = System.currentTimeMillis();
        assertTrue(activity.isFinishing());
        assertNull(AlarmTools.mPlayer);
        assertNull(AlarmTools.mTts);
        assertFalse(vibrating());
        assertEquals("Snoozed for 10 minutes", ShadowToast.getTextOfLatestToast());
        assertEquals(1, alarms.getScheduledAlarms().size());
        long at = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The snooze is 10 minutes, and the lower bound allows up to a minute less because a
        // minute-precision time drops its seconds. A click at 07:00:45 gives 07:10:00, which is
        // after 07:09:45 and not after 07:10:45.
        assertTrue(at > before + 9 * 60000 && at <= after + 10 * 60000);
        assertTrue(Database.getInstance(app).getClockById(cm.id).isTanShui);
    }

    @Test
    public void aSnoozedScreenOnceClosedRelocksAndNoLongerTicksSnoozesOrDismisses() throws Exception {
        ActivityController<AlarmActivity> controller = fire(alarm(1));
        AlarmActivity activity = controller.get();
        // A fresh lock reads the keyguard state, which is disabled while the ringing screen is
        // shown and enabled again after destroy.
        KeyguardManager.KeyguardLock lock = app.getSystemService(KeyguardManager.class).newKeyguardLock("test");
        assertFalse(shadowOf(lock).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.putoff).performClick();
        // Drives the rest of the lifecycle after the snooze click has finished the screen.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(lock).isEnabled());
        // No message with what 4 may stay queued on the destroyed screen's handler.
        assertFalse(activity.mHandler.hasMessages(4));
        int toasts = ShadowToast.shownToastCount();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Thirty minutes of looper time, well past the 10-minute snooze, must show no toast and
        // start no activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        waitForAnimation(activity);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenAfter300msSnoozesButLeavingAtOnceDoesNot() {
        ActivityController<AlarmActivity> controller = fire(alarm(1));
        // Paused straight after setup, the screen keeps the ring playing.
        controller.pause();
        assertNotNull(AlarmTools.mPlayer);
        controller.resume();
        // After 300 ms of looper time, the same pause stops the ring and stores a snooze.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        controller.pause();
        assertNull(AlarmTools.mPlayer);
        assertTrue(Database.getInstance(app).getAllClocks().get(0).isTanShui);
    }

    @Test
    public void theScreenGoingOffSnoozes() throws Exception {
        ClockModel cm = alarm(2);
        ring(cm);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle lets the registered receiver handle the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Database.getInstance(app).getClockById(cm.id).isTanShui);
    }

    @Test
    public void slidingTheScreenFarUpStopsTheAlarmAndShowsTheAdScreen() throws Exception {
        ClockModel cm = alarm(1);
        AlarmActivity activity = ring(cm);
        // 300 px up, held for 200 ms before lifting.
        drag(activity, 400, 100, 200);
        waitForAnimation(activity);
        assertTrue(activity.isFinishing());
        assertTrue(Database.getInstance(app).getClockById(cm.id).isProcess);
        assertNull(AlarmTools.mPlayer);
        assertFalse(vibrating());
        // Dismissal clears the ring, the vibration and the notification.
        assertNull(shadowOf(notifications()).getNotification(cm.id));

        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowAdActivity.class.getName(), ad.getComponent().getClassName());
        // The ad screen finishes at once, both before and after these permissions are granted.
        assertTrue(Robolectric.buildActivity(ShowAdActivity.class, ad).setup().get().isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        assertTrue(Robolectric.buildActivity(ShowAdActivity.class, ad).setup().get().isFinishing());
    }

    @Test
    public void aQuickFlickDismissesButAShortSlowDragSlidesBack() throws Exception {
        AlarmActivity activity = ring(alarm(1));
        // 70 px held for 200 ms is too short and too slow, so the root slides back to translation
        // 0 and the ring keeps playing.
        drag(activity, 400, 330, 200);
        waitForAnimation(activity);
        assertEquals(0, activity.findViewById(R.id.root).getTranslationY(), 0);
        assertFalse(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(AlarmTools.mPlayer).getState());

        // The same 70 px lifted at once dismisses the alarm.
        drag(activity, 400, 330, 0);
        waitForAnimation(activity);
        assertTrue(activity.isFinishing());
    }
}
