/*
 * Edits one alarm through a form of hour and minute pickers, name and reminder fields, two
 * switches and two choice dialogs. onCreate fills the form from the incoming model, or from
 * defaults for a new one, and turns repeatMode and putOffTime into list indexes. The dialogs
 * change only mRepeatIndex and mPutOffIndex, and save turns the whole form back into the model.
 * save writes the model to Database and passes it to AlarmTools.dealAlarm, which schedules,
 * reschedules or cancels it.
 */
package ej.easyjoy.easyclock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zhaopin.jian2019612112.R;

import ej.easyjoy.adapter.QiDongAdapter;
import ej.easyjoy.model.ClockModel;
import ej.easyjoy.view.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adds an alarm, or edits the one in the "data" extra. Save stores and schedules it; back leaves
 * it as it was.
 */
public class EditActivity extends BaseActivity {
    /**
     * Snooze choices in minutes. mPutOffIndex points into this array, and save multiplies the
     * entry by 60000 to get putOffTime.
     */
    private static final int[] PUT_OFF_MINUTES = {5, 10, 15, 30};
    private ClockModel mClockModel;
    /**
     * true when no model came in; save then inserts instead of updating.
     */
    private boolean bNew;
    private int mRepeatIndex;
    /**
     * Index 1 is 10 minutes, and it is kept when a stored putOffTime matches no choice.
     */
    private int mPutOffIndex = 1;
    private NumberPicker mHour;
    private NumberPicker mMinute;
    private EditText mName;
    private EditText mContent;
    private TextView mRepeatText;
    private TextView mPutOffText;
    private SwitchButton mVibrate;
    private SwitchButton mVoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        mHour = (NumberPicker) findViewById(R.id.hour);
        mMinute = (NumberPicker) findViewById(R.id.minute);
        mName = (EditText) findViewById(R.id.name);
        mContent = (EditText) findViewById(R.id.content);
        mRepeatText = (TextView) findViewById(R.id.repeat_text);
        mPutOffText = (TextView) findViewById(R.id.putoff_text);
        mVibrate = (SwitchButton) findViewById(R.id.vibrate);
        mVoice = (SwitchButton) findViewById(R.id.voice);

        // This screen takes the model as a plain serializable extra, unlike the bundled extra that
        // AlarmTools sends to AlarmActivity.
        mClockModel = (ClockModel) getIntent().getSerializableExtra("data");
        bNew = mClockModel == null;
        if (bNew) {
            // A new alarm starts at the current time, once, with vibration.
            mClockModel = new ClockModel();
            mClockModel.time = new SimpleDateFormat("HH:mm").format(new Date());
            // 1 is 1 << 0, index 0, and 600000 ms is the 10-minute choice, so a new alarm opens on
            // the first repeat entry and the second snooze entry.
            mClockModel.repeatMode = 1;
            mClockModel.putOffTime = 10 * 60 * 1000;
            // Only ringType 1 turns the vibrate switch off, so 3 counts as vibrating.
            mClockModel.ringType = 3;
        }
        // time must be "HH:mm", since the pickers read hours and minutes from its two halves.
        String[] hm = mClockModel.time.split(":");
        NumberPicker.OnValueChangeListener tick = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Sample 1 is the tick that SoundPlayUtils.init loads first.
                SoundPlayUtils.play(1);
            }
        };
        // The minimum stays at NumberPicker's default of 0, so the hour picker spans 0 to 23.
        mHour.setMaxValue(23);
        mHour.setValue(Integer.parseInt(hm[0]));
        mHour.setOnValueChangedListener(tick);
        mMinute.setMaxValue(59);
        mMinute.setValue(Integer.parseInt(hm[1]));
        mMinute.setOnValueChangedListener(tick);
        mName.setText(mClockModel.name);
        mContent.setText(mClockModel.remindText);
        mRepeatIndex = AlarmTools.getRepeatIndex(mClockModel.repeatMode);
        for (int i = 0; i < PUT_OFF_MINUTES.length; i++) {
            // A stored 900000 ms matches 15 * 60 * 1000 at index 2; a value that matches nothing
            // leaves index 1.
            if (PUT_OFF_MINUTES[i] * 60 * 1000 == mClockModel.putOffTime) {
                mPutOffIndex = i;
            }
        }
        // setStateWithNoCB sets the switches without firing any change listener while the form
        // loads.
        mVibrate.setStateWithNoCB(mClockModel.ringType != 1, false);
        mVoice.setStateWithNoCB(mClockModel.isVoiceOpen, false);
        showChoices();

        findViewById(R.id.repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // repeat_modes is indexed like getRepeatIndex, so entry i names mode 1 << (8 * i).
                showChooseDialog(R.string.repeat, getResources().getStringArray(R.array.repeat_modes), true);
            }
        });
        findViewById(R.id.putoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] names = new String[PUT_OFF_MINUTES.length];
                for (int i = 0; i < names.length; i++) {
                    // Labels follow PUT_OFF_MINUTES, so list position i is snooze index i.
                    names[i] = PUT_OFF_MINUTES[i] + getString(R.string.minutes);
                }
                showChooseDialog(R.string.snooze, names, false);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void showChoices() {
        mRepeatText.setText(getResources().getStringArray(R.array.repeat_modes)[mRepeatIndex]);
        mPutOffText.setText(PUT_OFF_MINUTES[mPutOffIndex] + getString(R.string.minutes));
    }

    /**
     * Lists the choices with the current one selected; the one selected when the dialog closes
     * is taken.
     */
    private void showChooseDialog(int titleId, String[] names, final boolean repeat) {
        final List<QiDongAdapter.Data> data = new ArrayList<>();
        for (String name : names) {
            data.add(new QiDongAdapter.Data(name));
        }
        // Marks the current choice. The adapter holds this same list, so the user's selection is
        // read back from it on dismiss.
        data.get(repeat ? mRepeatIndex : mPutOffIndex).setSelected(true);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        QiDongAdapter adapter = new QiDongAdapter(this, data);
        list.setAdapter(adapter);
        // OK has no listener of its own; closing the dialog by any route runs the dismiss listener
        // below.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(titleId).setView(list)
                .setPositiveButton(android.R.string.ok, null).create();
        adapter.setDialog(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // If several entries are selected, the last one wins; if none is, the old index
                // stays.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isSelected()) {
                        if (repeat) {
                            mRepeatIndex = i;
                        } else {
                            mPutOffIndex = i;
                        }
                    }
                }
                showChoices();
            }
        });
        dialog.show();
    }

    private void save() {
        // Pads to two digits: hour 7 and minute 5 give "07:05", the form calNextAlarmTime parses.
        mClockModel.time = String.format("%02d:%02d", mHour.getValue(), mMinute.getValue());
        mClockModel.name = mName.getText().toString();
        mClockModel.remindText = mContent.getText().toString();
        // Index 2 gives 1 << 16 = 65536, the Monday to Friday mode; index 0 gives 1, once.
        mClockModel.repeatMode = 1 << (8 * mRepeatIndex);
        mClockModel.isRepeat = mRepeatIndex > 0;
        mClockModel.putOffTime = PUT_OFF_MINUTES[mPutOffIndex] * 60 * 1000;
        mClockModel.ringType = mVibrate.getState() ? 3 : 1;
        mClockModel.isVoiceOpen = mVoice.getState();
        // nextTime is filled before the insert, so the stored row already has it.
        mClockModel.nextTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(AlarmTools.calNextAlarmTime(mClockModel));
        Database database = Database.getInstance(this);
        if (bNew) {
            // Only new alarms are switched on. An edited alarm keeps its isOpen, so an edited
            // alarm that is off is cancelled by dealAlarm.
            mClockModel.isOpen = true;
            Uri uri = AlarmTools.getRingTone(this);
            // The default alarm tone at creation time becomes ringPath. With no tone the path is
            // left empty, and playRing then uses mRingTone.
            mClockModel.ringPath = uri == null ? "" : uri.toString();
            database.insertClock(mClockModel);
        } else {
            database.updateClock(mClockModel);
        }
        // This call must follow the insert, because insertClock sets the id that the PendingIntent
        // and the notification use.
        AlarmTools.dealAlarm(this, mClockModel);
        finish();
    }
}
