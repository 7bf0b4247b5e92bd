// Stand-in for the iFlytek speech SDK, which is not served by any registry: createUtility starts
// nothing; the alarms speak through Android's TextToSpeech.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
