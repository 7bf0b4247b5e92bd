package ej.easyjoy.easyclock;

import android.content.Context;

import com.zhaopin.jian2019612112.R;

import ej.easyjoy.model.ClockModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static String getDayOfWeek(Context context, Date date) {
        return new SimpleDateFormat("EEEE").format(date);
    }

    /**
     * The name of the alarm's repeat choice.
     */
    public static String getRingTimeString(Context context, ClockModel cm) {
        return context.getResources().getStringArray(R.array.repeat_modes)[AlarmTools.getRepeatIndex(cm.repeatMode)];
    }

    /**
     * "Rings in X h Y min": the time left until the alarm's next ring.
     */
    public static String getNextRingString(Context context, ClockModel cm) {
        return context.getString(R.string.next_ring, getTimeLeftString(context, cm));
    }

    /**
     * "X h Y min" until nextTime, or until the next ring that calNextAlarmTime gives once
     * nextTime is past.
     */
    public static String getTimeLeftString(Context context, ClockModel cm) {
        Date next;
        try {
            next = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(cm.nextTime);
        } catch (Exception e) {
            next = null;
        }
        Date now = new Date();
        if (next == null || !next.after(now)) {
            next = AlarmTools.calNextAlarmTime(cm);
        }
        // Whole minutes, rounded up, so a ring 30 s away reads as 1 min.
        long minutes = (next.getTime() - now.getTime() + 59999) / 60000;
        return context.getString(R.string.hours_minutes, minutes / 60, minutes % 60);
    }
}
