/*
 * Static helpers over one private SharedPreferences file named data, holding ints, strings and
 * string lists under caller-chosen keys. init must run first, because every method dereferences
 * the static context; ClockApplication calls it at startup. Each write uses commit, so it finishes
 * on disk before returning.
 */
package ej.easyjoy.easyclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DataShare {
    static Context mContext;
    public static void init(Context context){
        mContext = context;
    }

    /**
     * Stores a list as one string with each item followed by a '#', so ["a", "b"] becomes "a#b#".
     * A null or empty list stores "".
     */
    public static void setSharedPreference(String tag, List<String> list){
        String arraystring = "";
        SharedPreferences sharedPreferences= mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        if(list != null &&list.size()>0) {
            for (String i : list) {
                arraystring = arraystring + i;
                arraystring = arraystring + "#";
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(tag, arraystring);
            editor.commit();
        }else{
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(tag, "");
            editor.commit();
        }
    }

    /**
     * Splits the stored string on '#' and drops empty pieces, so "a#b#" gives [a, b] and a missing
     * key gives an empty list. An item that held '#' when saved comes back as several items.
     */
    public static List<String> getSharedPreference(String tag){
        List<String> list=new ArrayList<String>();
       SharedPreferences sharedPreferences = mContext.getSharedPreferences("data",
              Context.MODE_PRIVATE);
       String  arraystring= sharedPreferences.getString(tag, "");
        String[] s = arraystring.split("#");
        for(int i=0; i<s.length; i++){
            if(!TextUtils.isEmpty(s[i])) {
                list.add(s[i]);
            }
        }

        return list;
    }
    public static void putValue(String key, int value) {
        SharedPreferences prefs = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns 0 for a key that was never written.
     */
    public static int getValue(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);

        return prefs.getInt(key, 0);
    }

    public static void putValue(String key, String value) {
        SharedPreferences prefs = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" for a key that was never written.
     */
    public static String getStringValue(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);

        return prefs.getString(key, "");
    }

}
