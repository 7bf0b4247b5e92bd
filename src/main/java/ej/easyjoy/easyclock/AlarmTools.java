/*
 * Keeps each stored alarm scheduled with the system alarm service and drives the sound, vibration,
 * notification and speech while one rings. dealAlarm is the entry point: it computes nextTime
 * through calNextAlarmTime, writes it to Database and hands the alarm to sendAlarm, whose per-id
 * PendingIntent opens AlarmActivity. cancelAlarm rebuilds that same PendingIntent to remove it.
 * The player, the speech engine, the default tone and the application context are static fields
 * shared by all calls. playRing and speech each stop the previous one first, so only one ring and
 * one utterance run at a time, and init must run before speech.
 */
package ej.easyjoy.easyclock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.zhaopin.jian2019612112.R;

import ej.easyjoy.model.ClockModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Schedules the alarms and plays, vibrates, notifies and speaks while one rings.
 */
public class AlarmTools {
    /**
     * Set by init and used by speech to build its engine, so it is null until init runs.
     */
    static Context mContext;
    /**
     * getRingTone caches this and playRing reads it; it stays null until getRingTone has run once.
     */
    static Uri mRingTone;
    static MediaPlayer mPlayer;
    static TextToSpeech mTts;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The default alarm tone, kept for alarms with an empty ringPath; null when there is none.
     */
    public static Uri getRingTone(Context context) {
        mRingTone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        return mRingTone;
    }

    /**
     * The index i of repeatMode = 1 << (8 * i): 0 once, 1 every day, 2 Monday to Friday,
     * 3 Saturday and Sunday.
     */
    public static int getRepeatIndex(int repeatMode) {
        // Only the shifted values 256, 65536 and 16777216 give indexes 1 to 3. The value 1 and any
        // other value, such as 0, fall through to index 0, so an unknown mode behaves as once.
        for (int i = 3; i > 0; i--) {
            if (repeatMode == 1 << (8 * i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The first minute strictly after now at cm.time on a day that cm.repeatMode allows.
     */
    public static Date calNextAlarmTime(ClockModel cm) {
        return calNextAlarmTime(cm, Calendar.getInstance());
    }

    static Date calNextAlarmTime(ClockModel cm, Calendar now) {
        // time must be "HH:mm"; a value without a colon or with a non-number throws here.
        String[] hm = cm.time.split(":");
        // The method works on a copy, so the caller's calendar, which the tests reuse, is left
        // unchanged.
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // An alarm set for exactly now counts as passed. With now at Friday 07:00:00.000 and time
        // 07:00, c equals now, so c moves to Saturday.
        if (!c.after(now)) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Monday to Friday skips weekend days, Saturday and Sunday skips the others.
        int index = getRepeatIndex(cm.repeatMode);
        // Index 2 loops while the day is a weekend, and index 3 loops while it is a weekday; once
        // and daily keep the first day. From Friday 08:00, a 07:00 weekday alarm tries Saturday
        // and Sunday and stops on Monday. The loop ends within seven days, since every week has
        // both kinds of day.
        while (index >= 2 && (index == 3) != isWeekend(c)) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTime();
    }

    private static boolean isWeekend(Calendar c) {
        int day = c.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /**
     * An exact wake-up alarm at nextTanShuiTime while a snooze is pending, else at nextTime.
     */
    public static void sendAlarm(Context context, ClockModel cm) {
        try {
            // The pattern has minute precision in the default time zone, so "2026-12-19 07:00"
            // fires at 07:00:00.000. A string that does not match raises ParseException, which is
            // logged below, and nothing is scheduled.
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .parse(cm.isTanShui ? cm.nextTanShuiTime : cm.nextTime).getTime();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The allow-while-idle form also fires during Doze from Android 6.0 on; older
                // versions only have setExact.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, alarmIntent(context, cm));
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, time, alarmIntent(context, cm));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * This cancels by matching the PendingIntent that alarmIntent builds for the same id. Extras
     * play no part in that match, so a model whose other fields have changed still cancels.
     */
    public static void cancelAlarm(Context context, ClockModel cm) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context, cm));
    }

    /**
     * Opens AlarmActivity with the model; one per alarm id.
     */
    private static PendingIntent alarmIntent(Context context, ClockModel cm) {
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The model travels inside a Bundle under "data", which is itself under the extra "data",
        // so the receiver must call getBundleExtra first, as the tests do.
        bundle.putSerializable("data", cm);
        intent.putExtra("data", bundle);
        // The request code cm.id keeps one PendingIntent per alarm, and FLAG_UPDATE_CURRENT swaps
        // in the latest extras, so rescheduling replaces the alarm instead of adding one.
        return PendingIntent.getActivity(context, cm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * An open alarm moves on to its next time and is scheduled; a pending snooze stays scheduled;
     * any other alarm is cancelled.
     */
    public static void dealAlarm(Context context, ClockModel cm) {
        if (cm.isOpen && !cm.isTanShui) {
            // nextTime must be written before sendAlarm, which parses it; storing it first also
            // keeps the row and the scheduled time equal.
            cm.nextTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calNextAlarmTime(cm));
            Database.getInstance(context).updateClock(cm);
            sendAlarm(context, cm);
        } else if (cm.isTanShui) {
            sendAlarm(context, cm);
        } else {
            cancelAlarm(context, cm);
        }
    }

    public static void dealAllAlarm(Context context) {
        List<ClockModel> list = Database.getInstance(context).getAllClocks();
        for (ClockModel cm : list) {
            dealAlarm(context, cm);
        }
    }

    /**
     * Loops ringPath, or the default tone when it is empty, on the alarm stream.
     */
    public static void playRing(Context context, ClockModel cm) {
        // Any player still ringing is released first, so two alarms never sound over each other.
        stopRing();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            // An empty ringPath falls back to the cached mRingTone, which getRingTone must have
            // filled.
            mPlayer.setDataSource(context, TextUtils.isEmpty(cm.ringPath) ? mRingTone : Uri.parse(cm.ringPath));
            mPlayer.setLooping(true);
            // prepare blocks until the source is ready. A failure here or in setDataSource is only
            // logged, which leaves mPlayer set but silent until the next stopRing.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void stopRing() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * The pattern waits 500 ms, vibrates for 1000 ms and, with repeat index 0, loops from the
     * start until stopAlarm cancels it.
     */
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{500, 1000}, 0);
    }

    /**
     * Undoes playRing, vibrate and sendNotification; stopSpeech ends speech separately.
     */
    public static void stopAlarm(Context context, ClockModel cm) {
        stopRing();
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        clearNotification(context, cm);
    }

    public static void sendNotification(Context context, ClockModel cm) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating channel "clock" again on each ring does not duplicate it.
            nm.createNotificationChannel(new NotificationChannel("clock",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, "clock");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.guaiwu).setContentTitle(cm.name).setContentText(cm.time);
        // The notification id is the alarm id, which is what clearNotification cancels.
        nm.notify(cm.id, builder.build());
    }

    public static void clearNotification(Context context, ClockModel cm) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(cm.id);
    }

    /**
     * Speaks the time, the name and the remind text once the engine is ready.
     */
    public static void speech(Context context, ClockModel cm) {
        stopSpeech();
        // At 07:00, an alarm named Gym with remindText Bring shoes gives "07:00 Gym Bring shoes";
        // an empty remindText drops the trailing part.
        final String text = new SimpleDateFormat("HH:mm").format(new Date()) + " " + cm.name
                + (TextUtils.isEmpty(cm.remindText) ? "" : " " + cm.remindText);
        // The engine starts asynchronously, so the text is spoken from onInit, not here.
        mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // stopSpeech may have cleared mTts before the engine was ready; in that case
                // nothing is spoken.
                if (status == TextToSpeech.SUCCESS && mTts != null) {
                    mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
    }

    public static void stopSpeech() {
        if (mTts != null) {
            // stop ends any speech and shutdown frees the engine. The field is nulled so that both
            // the pending onInit check and the next speech call find no engine.
            mTts.stop();
            mTts.shutdown();
            mTts = null;
        }
    }
}
