/*
 * Stores alarms in a single SQLite table and maps each row to and from ClockModel. getInstance
 * hands out one shared helper bound to the application context. Insert, update and delete go
 * through toValues, and reads go through query, which builds a new ClockModel per row. Booleans
 * are kept as 0 or 1 integers. toValues never writes the id column, so SQLite assigns the id on
 * insert and updates keep it.
 */
package ej.easyjoy.easyclock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ej.easyjoy.model.ClockModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms, one row each in the clock table, a column per ClockModel field.
 */
public class Database extends SQLiteOpenHelper {
    private static final String TABLE = "clock";
    /**
     * This is package-visible so tests can reset it; when it is null, the next getInstance opens a
     * new helper.
     */
    static Database sInstance;

    /**
     * synchronized so that two threads cannot each create a helper.
     */
    public static synchronized Database getInstance(Context context) {
        if (sInstance == null) {
            // Using the application context keeps the helper from holding on to an activity.
            sInstance = new Database(context.getApplicationContext());
        }
        return sInstance;
    }

    private Database(Context context) {
        // Version 1 of "clock.db"; onCreate runs only when the file does not exist yet.
        super(context, "clock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " time TEXT, nextTime TEXT, isOpen INTEGER, isRepeat INTEGER, repeatMode INTEGER,"
                + " putOffTime INTEGER, ringType INTEGER, ringPath TEXT, voiceType INTEGER,"
                + " isVoiceOpen INTEGER, remindText TEXT, isTanShui INTEGER, nextTanShuiTime TEXT,"
                + " isProcess INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a new alarm and sets its id.
     */
    public void insertClock(ClockModel cm) {
        // insert returns the new row id, or -1 when the insert fails, and the cast narrows it to
        // int.
        cm.id = (int) getWritableDatabase().insert(TABLE, null, toValues(cm));
    }

    public void updateClock(ClockModel cm) {
        // Rows are matched on cm.id, so an id with no row changes nothing.
        getWritableDatabase().update(TABLE, toValues(cm), "id = ?", new String[]{String.valueOf(cm.id)});
    }

    public void deleteClock(ClockModel cm) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(cm.id)});
    }

    /**
     * null when no alarm has this id.
     */
    public ClockModel getClockById(int id) {
        List<ClockModel> list = query("id = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every alarm, in insert order.
     */
    public List<ClockModel> getAllClocks() {
        return query(null, null);
    }

    private List<ClockModel> query(String selection, String[] args) {
        List<ClockModel> list = new ArrayList<>();
        // Ordering by the id column gives ascending ids to every caller, getClockById included.
        Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                ClockModel cm = new ClockModel();
                // getColumnIndexOrThrow fails loudly when a column is missing instead of reading
                // index -1.
                cm.id = c.getInt(c.getColumnIndexOrThrow("id"));
                cm.name = c.getString(c.getColumnIndexOrThrow("name"));
                cm.time = c.getString(c.getColumnIndexOrThrow("time"));
                cm.nextTime = c.getString(c.getColumnIndexOrThrow("nextTime"));
                // The value is stored as 1 or 0, and any nonzero value reads as true.
                cm.isOpen = c.getInt(c.getColumnIndexOrThrow("isOpen")) != 0;
                cm.isRepeat = c.getInt(c.getColumnIndexOrThrow("isRepeat")) != 0;
                cm.repeatMode = c.getInt(c.getColumnIndexOrThrow("repeatMode"));
                cm.putOffTime = c.getLong(c.getColumnIndexOrThrow("putOffTime"));
                cm.ringType = c.getInt(c.getColumnIndexOrThrow("ringType"));
                cm.ringPath = c.getString(c.getColumnIndexOrThrow("ringPath"));
                cm.voiceType = c.getInt(c.getColumnIndexOrThrow("voiceType"));
                cm.isVoiceOpen = c.getInt(c.getColumnIndexOrThrow("isVoiceOpen")) != 0;
                cm.remindText = c.getString(c.getColumnIndexOrThrow("remindText"));
                cm.isTanShui = c.getInt(c.getColumnIndexOrThrow("isTanShui")) != 0;
                cm.nextTanShuiTime = c.getString(c.getColumnIndexOrThrow("nextTanShuiTime"));
                cm.isProcess = c.getInt(c.getColumnIndexOrThrow("isProcess")) != 0;
                list.add(cm);
            }
        } finally {
            // The cursor is closed in finally, so an exception while mapping rows still frees it.
            c.close();
        }
        return list;
    }

    private static ContentValues toValues(ClockModel cm) {
        ContentValues v = new ContentValues();
        v.put("name", cm.name);
        v.put("time", cm.time);
        v.put("nextTime", cm.nextTime);
        // ContentValues keeps a Boolean, which SQLite stores as 1 or 0 in the INTEGER column.
        v.put("isOpen", cm.isOpen);
        v.put("isRepeat", cm.isRepeat);
        v.put("repeatMode", cm.repeatMode);
        v.put("putOffTime", cm.putOffTime);
        v.put("ringType", cm.ringType);
        v.put("ringPath", cm.ringPath);
        v.put("voiceType", cm.voiceType);
        v.put("isVoiceOpen", cm.isVoiceOpen);
        v.put("remindText", cm.remindText);
        v.put("isTanShui", cm.isTanShui);
        v.put("nextTanShuiTime", cm.nextTanShuiTime);
        v.put("isProcess", cm.isProcess);
        return v;
    }
}
