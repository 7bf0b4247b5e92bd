/*
 * Process-wide startup that initializes the speech SDK, the alarm, preference, sound, analytics
 * and location helpers, starts LiveService and registers crash reporting.
 */
package ej.easyjoy.easyclock;

import android.app.Application;
import android.content.Intent;

import com.iflytek.cloud.SpeechUtility;
import com.xsj.crasheye.Crasheye;

public class ClockApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");

        AlarmTools.init(this);
        // Gives DataShare its context before any activity starts, since its static methods
        // dereference it.
        DataShare.init(this);
        AlarmTools.getRingTone(this);

        SoundPlayUtils.init(this);
        Analytics.init(this);
        LocationUtils.location(this);

        startService(new Intent(this,LiveService.class));

        Crasheye.init(this, "YOUR_CRASHEYE_APP_KEY");
    }

}
