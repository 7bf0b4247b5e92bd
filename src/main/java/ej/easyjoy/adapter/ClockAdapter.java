/*
 * Binds a list of ClockModel alarms to ListView rows in MainActivity, each showing time, name,
 * ring and next-ring text, a switch and icons styled by setOpenLook. Toggling the switch writes
 * isOpen into the model. A one-shot alarm whose next time has passed gets a new next time. The
 * model is then saved to Database, rescheduled through AlarmTools.dealAlarm, and the list and
 * MainActivity's nearest-alarm text are refreshed. A long press hands the clock to MainActivity
 * for deletion, and a tap opens EditActivity with the model.
 */
package ej.easyjoy.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhaopin.jian2019612112.R;

import ej.easyjoy.easyclock.AlarmTools;
import ej.easyjoy.easyclock.Database;
import ej.easyjoy.easyclock.EditActivity;
import ej.easyjoy.easyclock.MainActivity;
import ej.easyjoy.easyclock.TimeUtils;
import ej.easyjoy.easyclock.Tools;
import ej.easyjoy.model.ClockModel;
import ej.easyjoy.view.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ClockAdapter extends BaseAdapter {

	/**
	 * Typed as MainActivity because row actions call its deleteClock and resetNearestText; the
	 * constructor's cast throws ClassCastException for any other Context.
	 */
	private MainActivity mContext;
	
	/**
	 * The caller's list itself, not a copy, so switch toggles write straight into the caller's
	 * models.
	 */
	List<ClockModel> mData;
	public ClockAdapter(Context context, List<ClockModel> data){

		mData = data;
		mContext = (MainActivity)context;
	}
	 
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when clocks are added or removed.
		return position;
	}


	@Override
	public boolean isEmpty() {
		// Reports false even when mData holds no clocks, so the ListView never treats this adapter
		// as empty.
		return false;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ClockModel cm = mData.get(position);
		// Rows are inflated once and reused; the ViewHolder stored as the tag spares the
		// findViewById calls on reuse.
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.clock_item, null);
			holder.root = (LinearLayout) convertView.findViewById(R.id.root);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.button = (SwitchButton) convertView.findViewById(R.id.button);
			holder.nextTime = (TextView) convertView.findViewById(R.id.nextring);
			holder.ringTime = (TextView) convertView.findViewById(R.id.ringTime);
			holder.mGuaiwu = (ImageView) convertView.findViewById(R.id.icon);
			holder.mVibrate = (ImageView) convertView.findViewById(R.id.zhendong);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// A fresh listener replaces the old one on every bind, so a recycled row's switch acts on
		// this row's position.
		holder.button.setOnChangeListener(new SwitchButton.OnChangeListener() {
			
			@Override
			public void onChange(SwitchButton sb, boolean state) {
						
				ClockModel cm = mData.get(position);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				cm.isOpen = state;
				Date now = new Date();
				try {
					//只执行一次 当前时间超过下次时间 并且打开状态　切换
					if (!cm.isRepeat) 
					{
						// Only a one-shot clock whose nextTime, in yyyy-MM-dd HH:mm, is already
						// past gets a new time. For example, nextTime 08:30 today and a toggle at
						// 09:00 takes a new time from AlarmTools.calNextAlarmTime.
						Date nextRingDate = sdf.parse(cm.nextTime);
						if (now.after(nextRingDate)) 
						{
							cm.nextTime = sdf.format(AlarmTools.calNextAlarmTime(cm));
							Database.getInstance(mContext).updateClock(cm);
						}
					}
					// Every toggle is saved and passed to dealAlarm; an exception from parsing or
					// saving is dropped and the list still refreshes.
					Database.getInstance(mContext).updateClock(cm);
					AlarmTools.dealAlarm(mContext, cm);
				} catch (Exception e) {
				}
				notifyDataSetChanged();
				mContext.resetNearestText();
			}
		});
		// The vibrate icon shows for every ringType other than 1; its image is chosen later by
		// setOpenLook.
		if(cm.ringType != 1){
			holder.mVibrate.setImageResource(0);
			holder.mVibrate.setVisibility(View.VISIBLE);
		}else{
			holder.mVibrate.setVisibility(View.GONE);
		}
		holder.root.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				// Deletion is left to MainActivity; returning true keeps the long press from also
				// counting as a click.
				mContext.deleteClock(cm);
				return true;
			}
		});
		holder.root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,EditActivity.class);
				// The model travels as a Serializable extra under the key data.
				intent.putExtra("data", cm);
				mContext.startActivity(intent);
			}
		});
		holder.ringTime.setText(TimeUtils.getRingTimeString(mContext, cm));
		holder.time.setText(cm.time);
		holder.name.setText(cm.name);
		holder.button.setStateWithNoCB(cm.isOpen,false);
		holder.nextTime.setText(TimeUtils.getNextRingString(mContext, cm));
		// Colours, icons and background are reset on every bind, since a reused row still carries
		// the previous clock's look.
		setOpenLook(cm.isOpen, holder);
		return convertView;
	}
	
	class ViewHolder
	{
		public TextView time;
		public TextView nextTime;
		public TextView name;
		public SwitchButton button;
		public LinearLayout root;
		public TextView ringTime;
		public ImageView mGuaiwu;
		public ImageView mVibrate;
	}
	
	/**
	 * Picks one of two fixed styles: open rows use the open colour, guaiwu, clock_item_click_bg
	 * and phone_icon, and closed rows use the second variant of each.
	 */
	public void setOpenLook(boolean open, ViewHolder holder)
	{
		//定义没有开启的状态样式
		if (open) 
		{
			//开启
			holder.nextTime.setTextColor(mContext.getResources().getColor(R.color.clock_item_open_text_color2));
			holder.ringTime.setTextColor(mContext.getResources().getColor(R.color.clock_item_open_text_color2));
			holder.mGuaiwu.setImageResource(R.drawable.guaiwu);
			holder.root.setBackgroundResource(R.drawable.clock_item_click_bg);
			holder.mVibrate.setImageResource(R.drawable.phone_icon);
		} 
		else 
		{
			holder.nextTime.setTextColor(mContext.getResources().getColor(R.color.clock_item_close_text_color2));
			holder.ringTime.setTextColor(mContext.getResources().getColor(R.color.clock_item_close_text_color2));
			holder.mGuaiwu.setImageResource(R.drawable.guaiwu2);
			holder.root.setBackgroundResource(R.drawable.clock_item_click_bg2);
			holder.mVibrate.setImageResource(R.drawable.phone_icon_h);
		}
	}
	
	/**
	 * Shows a confirm dialog 0.8 of the screen width wide, e.g. 864 px on a 1080 px screen.
	 * Confirm removes the clock from Database and closes; cancel only closes; touches outside are
	 * ignored.
	 */
	public void showDeleteDialog(final ClockModel cm){
		
		View view = mContext.getLayoutInflater().inflate(R.layout.delete_alert, null);
     	LinearLayout confirmLayout = (LinearLayout) view.findViewById(R.id.confirm);
     	LinearLayout cancelLayout = (LinearLayout) view.findViewById(R.id.cancel);	
     
     	TextView text = (TextView) view.findViewById(R.id.text);
     	text.setText(mContext.getResources().getString(R.string.isdelete));
    	final Dialog dlg = new Dialog(mContext,R.style.dialog_Transparent);	
	    dlg.setCanceledOnTouchOutside(false);
     	dlg.setContentView(view);
     	WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
    	lp.width = (int) (Tools.getScreenWidth(mContext) * 0.8);
     	dlg.getWindow().setAttributes(lp);
     	dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //设置window背景 
     	
     	confirmLayout.setOnClickListener(new View.OnClickListener() {
     		
     		@Override
     		public void onClick(View v) {
     			Database.getInstance(mContext).deleteClock(cm);
     			dlg.dismiss();
     		}
     	});
     	cancelLayout.setOnClickListener(new View.OnClickListener() {
     		
     		@Override
     		public void onClick(View v) {
     			dlg.dismiss();
     		}
     	});
     	dlg.show();
	}
}
