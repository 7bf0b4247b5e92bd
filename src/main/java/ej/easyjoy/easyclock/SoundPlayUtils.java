/*
 * Holds one static SoundPool with up to 4 simultaneous streams on the system stream. The first
 * init preloads the number-picker change sound, and later init calls return the same instance
 * without loading again.
 */
package ej.easyjoy.easyclock;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zhaopin.jian2019612112.R;

public class SoundPlayUtils {
    static Context mContext;
    public static SoundPlayUtils soundPlayUtils;
    public static SoundPool mSoundPlayer = new SoundPool(4, AudioManager.STREAM_SYSTEM, 100);

    public static SoundPlayUtils init(Context context){
        if(soundPlayUtils == null){
            soundPlayUtils = new SoundPlayUtils();
            mContext = context;

            mSoundPlayer.load(mContext, R.raw.numberpicker_value_change, 1);
            mSoundPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    System.out.println("setOnLoadCompleteListener = " + sampleId + "  " + status);
                }
            });
        }
        return soundPlayUtils;
    }

    public static void play(int id){
        // Plays sample id at full left and right volume, priority 1, no loop, normal rate.
        mSoundPlayer.play(id, 1.0f ,1.0f, 1, 0, 1.0f);
    }


}
