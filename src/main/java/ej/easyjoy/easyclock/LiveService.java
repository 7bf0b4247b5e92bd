package ej.easyjoy.easyclock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ClockApplication and kept running, so the process stays alive for its alarms.
 */
public class LiveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
