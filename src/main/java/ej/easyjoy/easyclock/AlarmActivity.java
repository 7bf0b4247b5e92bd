/*
 * Full-screen alarm for the ClockModel passed under the bundle key data and reloaded from Database
 * by id. It wakes the screen, shows over the lock screen, plays the ring, optional vibration and
 * speech, and posts a notification. One Handler runs a once-a-second clock tick and the card's
 * slide animations, fed by a Timer every 20 ms. Dragging or flinging the card up marks the clock
 * processed and exits. The snooze button, a screen-off broadcast or leaving the screen after the
 * first 300 ms all snooze, and an untouched alarm hides itself after 30 minutes.
 */
package ej.easyjoy.easyclock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhaopin.jian2019612112.R;

import ej.easyjoy.model.ClockModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends BaseActivity{

	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private ScreenOnListener mScreenOnListener;

	/**
	 * True while a vertical drag is under way; canbMove turns false once a touch moves sideways
	 * past the threshold, so that touch can no longer start a drag.
	 */
	private boolean bMove = false;
	private boolean canbMove = true;
	/**
	 * Drag threshold and per-tick animation step, both multiplied by Tools.getScale before use.
	 */
	private static int DISTANCE = 16;
	private static int STEP = 40;
	private static final int OP_BACK = 0;
	private static final int OP_HIDE = 1;

	/**
	 * Touches go to the base activity until onCreate has finished setting up the alarm.
	 */
	private boolean bEnable = false;

	private View mRoot;
	private TextView mTime;
	private TextView mDate;
	private TextView mPutoff;
	private TextView mName;
	private TextView mContent;

	private long mLastTime;
	private int mLastX;
	private int mLastY;

	private String mHtmlText = "";
	ClockModel mClockModel;
	private Database mDatabase;
	private SimpleDateFormat mTimeFormat;

	/**
	 * Posted one second after start when isVoiceOpen; snooze and exit remove it if it has not yet
	 * run.
	 */
	Runnable mSpeechRun = new Runnable() {

		@Override
		public void run() {

			AlarmTools.speech(AlarmActivity.this, mClockModel);
		}
	};
	private boolean mSnoozeOnPause = false;
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Clock tick: updates the time and re-posts itself every 1000 ms until onDestroy.
			if (msg.what == 4) {
				mTime.setText(mTimeFormat.format(new Date()));
				Message message = new Message();
				message.what = 4;
				mHandler.sendMessageDelayed(message, 1000);
			}
			// Without a running Timer no slide is in progress, so only the tick above applies.
			if (mTimer == null) {
				return;
			}
			// arg2 carries the step in pixels from startAnimation; the tick message leaves it 0
			// and matches neither branch.
			int offset = msg.arg2;
			if (msg.what == OP_HIDE) {
				mRoot.setTranslationY(mRoot.getTranslationY() - offset);
				// Once the card is a full screen height up it is pinned, the Timer stops, the
				// clock is saved as processed and exit runs. With height 1920 and a 40 px step
				// this takes 48 ticks, about 960 ms.
				if (mRoot.getTranslationY() <= -Tools.getScreenHeight(AlarmActivity.this)) {
					mRoot.setTranslationY(-Tools.getScreenHeight(AlarmActivity.this));
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					mClockModel.isProcess = true;
					mDatabase.updateClock(mClockModel);
					exit();
				}
			} else if (msg.what == OP_BACK) {
				mRoot.setTranslationY(mRoot.getTranslationY() + offset);

				// Sliding back ends at rest position 0 with the Timer cleared, so another
				// animation may start.
				if (mRoot.getTranslationY() >= 0) {
					mRoot.setTranslationY(0);
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
			}
		}
	};

	/**
	 * Non-null only while a slide runs; startAnimation refuses to start a second one meanwhile.
	 */
	Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The screen-off broadcast lets the power button snooze the alarm.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mScreenOnListener = new ScreenOnListener();
		registerReceiver(mScreenOnListener, filter);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if(powerManager != null){
			// Only created here; onResume acquires it and onPause releases it, so it is held only
			// while the screen is in front.
			mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");
		}
		getWindow().addFlags(

				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_alarm);
		
		mTime = (TextView)findViewById(R.id.time);
		mDate = (TextView)findViewById(R.id.date);
		mPutoff = (TextView)findViewById(R.id.putoff);
		mName = (TextView)findViewById(R.id.name);
		mContent = (TextView)findViewById(R.id.content);

		Bundle data = getIntent().getBundleExtra("data");

		mDatabase = Database.getInstance(AlarmActivity.this);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTime.getLayoutParams();
		// The clock face is a square 0.58 of the screen width, e.g. 626 px on a 1080 px screen.
		params.width = (int) (Tools.getScreenWidth(this) * 0.58);
		params.height = params.width;
		mTime.setLayoutParams(params);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		mTimeFormat = new SimpleDateFormat("HH:mm");
		final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mClockModel = (ClockModel) data.getSerializable("data");
		
		if(mClockModel != null)
		{
			// The serialized model supplies only the id; the stored row replaces it so the latest
			// settings are used.
			mClockModel = mDatabase.getClockById(mClockModel.id);
		}
		mRoot = findViewById(R.id.root);
		
		wakeUpAndUnlock();
		Date now = new Date();
		
		mDate.setText(sdf.format(now) +"  "+  TimeUtils.getDayOfWeek(AlarmActivity.this, now));
		mTime.setText(mTimeFormat.format(now));
		// putOffTime is in milliseconds, shown as whole minutes: 600000 gives 10.
		int putoff = (int) mClockModel.putOffTime / 1000 /60;
		if (mClockModel.isVoiceOpen) {
			mHandler.postDelayed(mSpeechRun, 1000);
		}
		if (!TextUtils.isEmpty(mClockModel.name)) {
			mName.setVisibility(View.VISIBLE);
			mName.setText(mClockModel.name);
		}
		if (!TextUtils.isEmpty(mClockModel.remindText)) {
			mContent.setVisibility(View.VISIBLE);
			mContent.setText(mClockModel.remindText);
		}
		// Every ringType other than 1 vibrates, matching the vibrate icon shown in the clock list.
		if(mClockModel.ringType != 1){
			AlarmTools.vibrate(this);
		}
		AlarmTools.playRing(AlarmActivity.this, mClockModel);
		AlarmTools.sendNotification(AlarmActivity.this, mClockModel);
		bEnable = true;
		try {

			// The snooze listener is attached only if nextTime parses. The parsed value is never
			// used as is; the click overwrites it.
			final Date snoozeDate = dateTimeFormat.parse(mClockModel.nextTime);
			mPutoff.setText(getString(R.string.sleep_agin)
					+ "\n"
					+ putoff
					+  getString(R.string.after_ring_agin));
			mPutoff.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mSnoozeOnPause = false;
					mHandler.removeCallbacks(mSpeechRun);
					AlarmTools.stopSpeech();
					AlarmTools.stopAlarm(AlarmActivity.this, mClockModel);
					AlarmActivity.this.finish();
					Date nowDate = new Date();		
					// The snooze time is click time plus putOffTime, e.g. 09:00 with 10 minutes
					// gives 09:10. It is stored in nextTanShuiTime, while nextTime is recomputed
					// for the regular schedule.
					snoozeDate.setTime(nowDate.getTime() + mClockModel.putOffTime);
					mClockModel.isOpen = true;
					mClockModel.isTanShui = true;
					mClockModel.isProcess = true;
					mClockModel.nextTanShuiTime = dateTimeFormat.format(snoozeDate);
					mClockModel.nextTime = dateTimeFormat.format(AlarmTools.calNextAlarmTime(mClockModel));
					// A one-shot clock is closed for its regular schedule; the snooze itself is
					// still handed to sendAlarm after saving.
					if (!mClockModel.isRepeat) {
						mClockModel.isOpen = false;
					}
					mDatabase.updateClock(mClockModel);
					Toast.makeText(
							AlarmActivity.this,
							getString(R.string.putoff_already)
									+ mClockModel.putOffTime / 1000 / 60 + getString(R.string.minutes),
							1000).show();
					AlarmTools.sendAlarm(AlarmActivity.this, mClockModel);
				}
			});
			// Disabled for the first second, then re-enabled below, so a touch already under way
			// does not snooze at once.
			mPutoff.setEnabled(false);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				mPutoff.setEnabled(true);
			}
		}, 1000);
		// The card starts one screen height above and slides into place after 200 ms.
		mRoot.setTranslationY(-Tools.getScreenHeight(this));
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startAnimation(OP_BACK);
			}
		}, 200);
		//半小时后停止闹钟
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startAnimation(OP_HIDE);
			}
		}, 1000 * 60 * 30);
		// The ring is settled at once: finishClock advances and reschedules the clock, then
		// isProcess is stored as false until the user dismisses or snoozes.
		finishClock();
		mClockModel.isProcess = false;
		mDatabase.updateClock(mClockModel);
		mSnoozeOnPause = false;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSnoozeOnPause = true;
			}
		}, 300);
		mHandler.sendEmptyMessage(4);
	}

	protected void onRestart() {
		super.onRestart();
		// Coming back after the activity was stopped starts the ring again.
		AlarmTools.playRing(AlarmActivity.this, mClockModel);
	}
	
	public void finish() {
		super.finish();
		// Every finish, snooze and exit included, leaves with the slide-up transition.
		overridePendingTransition(R.anim.slide_top_in,R.anim.slide_top);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All keys are consumed, so Back and volume keys neither leave nor silence the alarm.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!bEnable) {
			return super.onTouchEvent(event);
		}
		// Drag threshold in pixels, e.g. 16 at scale 1 or 48 at scale 3.
		int move = (int) (DISTANCE * Tools.getScale(this));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			bMove = false;
			System.out.println("TOUCH ACTION:" + event.getX());
			mLastX = (int) event.getX();
			mLastY = (int) event.getY();
			mLastTime = System.currentTimeMillis();
			canbMove = true;
			break;
		case MotionEvent.ACTION_UP:
			if (bMove) {
				long nowTime = System.currentTimeMillis();
				// A drag released within 180 ms of touch-down counts as a fling and hides.
				// Otherwise it hides only when lifted at least 0.52 of the screen width above
				// touch-down, about 562 px on a 1080 px screen, and slides back if not.
				if (nowTime - mLastTime <= 180) {
					startAnimation(OP_HIDE);
				} else if (mLastY - event.getY() >= Tools.getScreenWidth(this) * 0.52f){
					startAnimation(OP_HIDE);
				} else {
					startAnimation(OP_BACK);
				}
				mLastY =(int) event.getY(); 
				bMove = false;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Sideways movement past the threshold before any vertical drag rules out dragging for
			// the rest of this touch.
			if (Math.abs(event.getX() - mLastX) >= move && canbMove) {
				canbMove = false;
			}
			System.out.println("TOUCH ACTION:" + event.getX());
			if (Math.abs(event.getY() - mLastY) >= move && canbMove) {
				bMove = true;
			}
			if (bMove) {
				// The card follows the finger upward only; downward offsets are clamped to 0.
				mRoot.setTranslationY(event.getY() - mLastY);
				if (mRoot.getTranslationY() >= 0) {
					mRoot.setTranslationY(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	class ScreenOnListener extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_SCREEN_ON.equals(action)){

			}else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
				System.out.println("lock screen");
				// Screen off is treated as pressing snooze.
				mPutoff.performClick();
			} else if(Intent.ACTION_USER_PRESENT.equals(action)) {
			}
		}

	}
		@Override
	protected void onResume() {

		super.onResume();
		if(mWakeLock != null){
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Released on every pause to balance the acquire in onResume.
		if(mWakeLock != null){
			mWakeLock.release();
		}
		// Leaving the screen after the first 300 ms counts as a snooze. Snooze and exit clear
		// mSnoozeOnPause first, so their own finish does not snooze a second time.
		if (mSnoozeOnPause) {
			mPutoff.performClick();
			mSnoozeOnPause = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The clock tick and the half-hour auto-dismiss end with the screen, and the screen-off
		// receiver and the keyguard are given back.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(mScreenOnListener);
		// mKeyguardLock is set by wakeUpAndUnlock during onCreate, which must have reached that
		// call.
		mKeyguardLock.reenableKeyguard();
	}

	/**
	 * Sends a step message every 20 ms after a first 20 ms delay; the Handler moves the card and
	 * cancels the Timer when the slide ends.
	 */
	private void startAnimation(final int op) {
		if (mTimer != null) {
			return;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = op;
				message.arg2 = (int) (STEP * Tools.getScale(AlarmActivity.this));
				mHandler.sendMessage(message);
			}
		}, 20, 20);
	}

	/**
	 * Dismisses the alarm: it drops pending speech, stops speech and ring, opens ShowAdActivity
	 * and finishes.
	 */
	public void exit(){
		mSnoozeOnPause = false;
		mHandler.removeCallbacks(mSpeechRun);
		AlarmTools.stopSpeech();
		AlarmTools.stopAlarm(AlarmActivity.this, mClockModel);
		startActivity(new Intent(AlarmActivity.this,ShowAdActivity.class));
		AlarmActivity.this.finish();
	}
	/**
	 * Moves the model past this ring: a one-shot clock is closed, nextTime recomputed, the snooze
	 * flag cleared, then the model is saved and passed to dealAlarm.
	 */
	private void finishClock() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if(!mClockModel.isRepeat)
			mClockModel.isOpen = false;
		mClockModel.nextTime = sdf.format(AlarmTools.calNextAlarmTime(mClockModel));
		mClockModel.isTanShui = false;
		mDatabase.updateClock(mClockModel);
		AlarmTools.dealAlarm(this, mClockModel);
	}

	//唤醒手机  
	public void wakeUpAndUnlock() {  
		//获取电源管理器对象  
		PowerManager pm= (PowerManager) getSystemService(Context.POWER_SERVICE);  
		boolean screenOn = pm.isScreenOn();  
		// The bright wake lock is taken only while the screen is off, so that acquiring it turns
		// the screen on.
		if(!screenOn) {  
			//获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是调试用的Tag  
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			wl.acquire(10000); //点亮屏幕  
			wl.release(); //任务结束后释放  
		}  
		//得到键盘锁管理器  
		KeyguardManager km= (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);  
		mKeyguardLock = km.newKeyguardLock("unLock");
		// disableKeyguard runs last, so the keyguard stays disabled until onDestroy re-enables it.
		mKeyguardLock.reenableKeyguard();//锁屏  
		mKeyguardLock.disableKeyguard(); //解锁 
	}  
}
