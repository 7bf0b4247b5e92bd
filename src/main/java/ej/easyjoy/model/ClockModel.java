package ej.easyjoy.model;

import java.io.Serializable;

/**
 * One alarm, as stored by Database and handed between the screens as the "data" extra.
 */
public class ClockModel implements Serializable {
    public int id;
    public String name;
    /** "HH:mm" */
    public String time;
    /** "yyyy-MM-dd HH:mm" */
    public String nextTime;
    public boolean isOpen;
    public boolean isRepeat;
    /** 1 << (8 * i): i = 0 once, 1 every day, 2 Monday to Friday, 3 Saturday and Sunday. */
    public int repeatMode;
    /** Snooze time in ms. */
    public long putOffTime;
    /** 1 rings without vibration. */
    public int ringType;
    public String ringPath;
    public int voiceType;
    public boolean isVoiceOpen;
    public String remindText;
    /** A snooze is pending. */
    public boolean isTanShui;
    /** "yyyy-MM-dd HH:mm" */
    public String nextTanShuiTime;
    public boolean isProcess;
}
