/*
 * Main alarm list. onResume re-arms alarms through AlarmTools.dealAllAlarm, reloads every clock
 * from Database into mClockList, and seeds two default clocks the first time the list is empty. It
 * then refreshes the line showing time left to the nearest open clock and notifies the adapter.
 * Tapping a row opens EditActivity with that clock and the add button opens it empty. The swipe
 * menu or the deleteClock popup removes a clock from the list, the database, its notification and
 * its scheduled alarm together. A first back press only shows a toast; a second within 2 s leaves.
 */
package ej.easyjoy.easyclock;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;
import com.zhaopin.jian2019612112.R;

import ej.easyjoy.adapter.ClockAdapter;
import ej.easyjoy.model.ClockModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity {
    private SwipeMenuListView mListView;
    private TextView mNearestClock;
    private Database mDatabase;
    private List<ClockModel> mClockList;
    private ClockAdapter mAdapter;
    private int mPopWidth;
    private int mPopHeight;
    /**
     * The delete confirmation popup; deleteClock dismisses any earlier one before replacing it.
     */
    private PopupWindow mMenuPop;
    private View mRoot;
    private View mAdd;
    private TextView mTips;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar, so the layout can draw beneath it.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_main);
        mListView = (SwipeMenuListView) findViewById(R.id.mainList);
        mNearestClock = (TextView) findViewById(R.id.nearest_clock);
        mAdd = findViewById(R.id.add);
        mRoot = findViewById(R.id.root);
        mTips = (TextView) findViewById(R.id.tips);

        // Each row gets a single red delete item 90 dp wide, so the menu index passed to the click
        // listener is always 0 and is not checked.
        mListView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem =  new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
                deleteItem.setWidth(Tools.dpToPx(MainActivity.this, 90));
                deleteItem.setTitle(MainActivity.this.getString(R.string.delete));
                deleteItem.setIcon(R.drawable.delete);
                menu.addMenuItem(deleteItem);
            }
        });

        mDatabase = Database.getInstance(this);
        // mClockList is created once and later cleared and refilled in place, so the list object
        // handed to ClockAdapter here is the one every later change goes through.
        mClockList = new ArrayList<>();
        mAdapter = new ClockAdapter(this, mClockList);
        mListView.setAdapter(mAdapter);
        System.out.println("getday === " + new Date().getDay());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, EditActivity.class);
                // The position indexes mClockList, the same list the adapter shows. The clock goes
                // to EditActivity as the Serializable "data" extra, while the add button sends no
                // extra.
                intent.putExtra("data", mClockList.get(position));
                startActivity(intent);
            }
        });

        // Underlines the tips text so it reads as a link to HelperActivity.
        mTips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, HelperActivity.class));
            }
        });

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position is an index into mClockList, which backs the rows. The clock is
                // removed from memory and storage, its notification cleared and its alarm
                // cancelled, and then the rows and the nearest-clock text are refreshed.
                ClockModel cm = mClockList.get(position);
                mClockList.remove(cm);
                mDatabase.deleteClock(cm);
                AlarmTools.clearNotification(MainActivity.this, cm);
                AlarmTools.cancelAlarm(MainActivity.this, cm);
                mAdapter.notifyDataSetChanged();
                resetNearestText();
                // Returning false lets the swipe menu close after the delete.
                return false;
            }
        });

        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, EditActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Seeds a 07:00 and a 09:00 repeating clock, each open with putOffTime 10 * 60 * 1000 = 600000
     * ms. The addDefault flag is set before anything is inserted, so seeding happens at most once
     * while the data preferences keep that flag, even if the user later deletes every clock.
     */
    private void addDefaultClock() {
        if (DataShare.getValue("addDefault") != 0) {
            return;
        }
        DataShare.putValue("addDefault", 1);
        // resetNearestText parses nextTime with this same yyyy-MM-dd HH:mm pattern, so the stored
        // value must stay in this form.
        DateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ClockModel cModel = new ClockModel();
        cModel.isRepeat = true;
        cModel.isOpen =true;
        cModel.putOffTime = 10 * 60 * 1000;
        cModel.time = "07:00";
        cModel.repeatMode = 65536;
        cModel.nextTime = sd.format(AlarmTools.calNextAlarmTime(cModel));
        cModel.name = getString(R.string.work_clock);
        cModel.voiceType = 65809;
        mDatabase.insertClock(cModel);
        mClockList.add(cModel);
        // The device's default alarm ringtone; when none is set, ringPath is stored as an empty
        // string.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
        // TYPE_RINGTONE | TYPE_NOTIFICATION is 1 | 2 = 3.
        cModel.ringType = RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION;
        if (uri != null) {
            cModel.ringPath = uri.toString();
        } else {
            cModel.ringPath = "";
        }

        // dealAlarm receives the clock after its ring fields have been filled.
        AlarmTools.dealAlarm(this, cModel);

        cModel = new ClockModel();
        cModel.isRepeat = true;
        cModel.isOpen =true;
        cModel.putOffTime = 10 * 60 * 1000;
        cModel.time = "09:00";
        cModel.repeatMode = 16777216;
        cModel.nextTime = sd.format(AlarmTools.calNextAlarmTime(cModel));
        cModel.name = getString(R.string.work_clock2);
        cModel.voiceType = 65809;
        mDatabase.insertClock(cModel);
        mClockList.add(cModel);
        cModel.ringType = RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION;
        // The second clock reuses uri from the first lookup.
        if (uri != null) {
            cModel.ringPath = uri.toString();
        } else {
            cModel.ringPath = "";
        }
        AlarmTools.dealAlarm(this, cModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlarmTools.dealAllAlarm(this);
        // Cleared and refilled from the database on every resume, so changes saved in EditActivity
        // appear when the user comes back.
        mClockList.clear();
        mClockList.addAll(mDatabase.getAllClocks());
        // An empty database triggers seeding on every resume, but after the first time
        // addDefaultClock returns at once.
        if (mClockList.size() == 0) {
            addDefaultClock();
        }
        // Runs after seeding so the default clocks count toward the nearest time.
        resetNearestText();

        LocationUtils.location(this);

        mAdapter.notifyDataSetChanged();
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Finds the open clock with the earliest nextTime. With open clocks due at 07:00 and 09:00 on
     * the same day, 07:00 wins, and a tie keeps the earlier list entry because before is strict.
     * Closed clocks and clocks with an empty nextTime are skipped.
     */
    public void resetNearestText() {
        if (mClockList.size() == 0) {
            mNearestClock.setText(getString(R.string.no_clocks));
            return;
        }
        // Preset so that if anything in the try throws, such as a nextTime that does not parse,
        // the no_clocks text stays shown.
        mNearestClock.setText(getString(R.string.no_clocks));
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            ClockModel nearestClockModel = null;
            Date nearestTime = null;
            for (ClockModel cm : mClockList) {
                if (TextUtils.isEmpty(cm.nextTime) || !cm.isOpen) {
                    continue;
                }
                Date d = df.parse(cm.nextTime);
                if (nearestTime == null || d.before(nearestTime)) {
                    nearestTime = d;
                    nearestClockModel = cm;
                }
            }
            mNearestClock.setText(getString(R.string.nearest_tips1) + TimeUtils.getTimeLeftString(this, nearestClockModel) + getString(R.string.nearest_tips2));
        } catch (Exception e) {
            System.out.print("asdfasd");
        }

    }

    /**
     * Shows a full-width confirmation popup naming the clock and its time. Confirm removes it from
     * the database, the list, its notification and its alarm. Cancel, back, or a touch on the
     * popup outside its buttons only dismisses it.
     */
    public void deleteClock(final ClockModel cm) {
        if (mMenuPop != null) {
            mMenuPop.dismiss();
        }
        View contentView = View.inflate(this, R.layout.delete_alert, null);
        // Focusable content lets the key listener below receive the back key.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        View confirm = contentView.findViewById(R.id.confirm);
        View cancel = contentView.findViewById(R.id.cancel);
        TextView tv = (TextView) contentView.findViewById(R.id.text);
        tv.setText(getString(R.string.isdelete) + "\"" + cm.name + "\"" + "  " +cm.time);

        // These listeners read the mMenuPop field, which is assigned at the end of this method
        // before the popup is shown, so it is set by the time any of them fires.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatabase.deleteClock(cm);
                mClockList.remove(cm);

                AlarmTools.clearNotification(MainActivity.this, cm);
                AlarmTools.cancelAlarm(MainActivity.this, cm);
                mAdapter.notifyDataSetChanged();

                mMenuPop.dismiss();
                resetNearestText();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenuPop.dismiss();
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mMenuPop.dismiss();
                    return true;
                }
                return false;
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mMenuPop != null && mMenuPop.isShowing()) {
                    mMenuPop.dismiss();
                    return true;
                }
                return false;
            }
        });

        mMenuPop = new PopupWindow(contentView, Tools.getScreenWidth(this),
                LayoutParams.WRAP_CONTENT, true);
        mMenuPop.setAnimationStyle(R.style.popwin_anim_style_bottom);
        // Positioned with x 0 and y set to the screen height, and animated with the bottom
        // animation style.
        mMenuPop.showAtLocation(mRoot, Gravity.NO_GRAVITY, 0, Tools.getScreenHeight(this));
    }


    /**
     * True for 2 s after a first back press; a second press in that window goes to the default
     * back handling, which leaves the activity.
     */
    boolean bIsKeyClicked = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !bIsKeyClicked) {
            bIsKeyClicked = true;
            Toast.makeText(MainActivity.this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();

            // Example: back at 0 s shows the toast, back at 1.5 s leaves, while back at 2.5 s only
            // shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bIsKeyClicked = false;
                }
            }, 2000);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
