/*
 * Binds a list of reminders to swipeable rows and keeps each reminder's system alarm in step with
 * its on/off state. getView fills a recycled row, wires the switch, edit and delete controls, and
 * then schedules or cancels the alarm, so every bind touches AlarmManager. Switch changes and
 * confirmed deletes are saved through Utilities.handleReminder and announced on the default
 * EventBus as HandleReminderEvent, while edits are only announced with EditReminderEvent. The
 * onBind flag is shared between binding and the switch listener so that a programmatic check can
 * be told apart from a tap.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Reminder;
import com.dalterel.ha.obstetric.models.events.EditReminderEvent;
import com.dalterel.ha.obstetric.models.events.HandleReminderEvent;
import com.dalterel.ha.obstetric.utils.ReminderReceiver;
import com.dalterel.ha.obstetric.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class ReminderAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Held by reference, not copied, so a caller that changes this list must call
	 * notifyDataSetChanged.
	 */
	private ArrayList<Reminder> mReminders;
	
	/**
	 * True only while getView sets the switch; the switch listener ignores changes while it is
	 * set.
	 */
	private boolean onBind;
	
	public ReminderAdapter(Context context, ArrayList<Reminder> reminders) {
		this.mContext = context;
		this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mReminders = reminders;
	}
	
	@Override
	public int getCount() {
		return mReminders.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * Reuses the ViewHolder kept in the row's tag when a view is recycled, then rebinds every
	 * field and listener from reminder i; each setter replaces the previous listener, so a
	 * recycled row does not keep an older reminder's handlers.
	 */
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.listview_reminder_item, viewGroup, false);
			holder = new ViewHolder();
			holder.mSwipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
			holder.mTitleTextView = (TextView) view.findViewById(R.id.title);
			holder.mTimeTextView = (TextView) view.findViewById(R.id.time);
			holder.mRepeatTextView = (TextView) view.findViewById(R.id.repeat);
			holder.mSwitchCompat = (SwitchCompat) view.findViewById(R.id.switch_widget);
			holder.mEditButton = (Button)view.findViewById(R.id.edit);
			holder.mDeleteButton = (Button)view.findViewById(R.id.delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Reminder reminder = mReminders.get(i);
		holder.mTitleTextView.setText(reminder.getTitle().isEmpty() ? reminder.getType().getName() : reminder.getTitle());
		holder.mTimeTextView.setText(new SimpleDateFormat("HH:mm")
				.format(reminder.getTime().getTime()));
		holder.mRepeatTextView.setText(formatDayOfWeek(reminder.getDayOfWeeks()));
		// Suppress the listener while restoring the switch state of a recycled row
		onBind = true;
		holder.mSwitchCompat.setChecked(reminder.getIsOn());
		onBind = false;
		holder.mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
				// A tap saves and announces the new state, then notifyDataSetChanged rebinds the
				// row, which schedules or cancels the alarm further down.
				if (!onBind) {
					reminder.setIsOn(flag);
					Utilities.handleReminder(mContext, Enum.Operation.UPDATE, reminder);
					EventBus.getDefault().post(new HandleReminderEvent(Enum.Operation.UPDATE, reminder));
					notifyDataSetChanged();
				}
			}
		});
		holder.mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on the button's grandparent in the row layout being the SwipeLayout; the
				// cast fails otherwise.
				final SwipeLayout swipeLayout = (SwipeLayout)v.getParent().getParent();
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeLayout.close(true);
					}
				}, 50);
				EventBus.getDefault().post(new EditReminderEvent(reminder));
			}
		});
		holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SwipeLayout swipeLayout = (SwipeLayout)v.getParent().getParent();
				swipeLayout.post(new Runnable() {
					@Override
					public void run() {
						swipeLayout.close(true);
					}
				});
				final Dialog dialog = new Dialog(mContext, R.style.MyAlertDialogTheme);
				// Nothing is deleted until the user confirms; on OK the record is removed through
				// Utilities, listeners are told, and the alarm is cancelled, while mReminders
				// itself is not modified here.
				Utilities.popUpAlertDialog(dialog, mContext.getString(R.string.delete), mContext.getString(R.string.delete_reminder), mContext.getString(R.string.ok), mContext.getString(R.string.cancel), new View.OnClickListener() { 
					public void onClick(View v) {
						dialog.dismiss();
						Utilities.handleReminder(mContext, Enum.Operation.DELETE, reminder);
						EventBus.getDefault().post(new HandleReminderEvent(Enum.Operation.DELETE, reminder));
						deleteReminderInSystem(reminder);
					}
				}, new View.OnClickListener() { 
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		
		// Every bind re-applies the alarm state: on rows are black on white and scheduled, off
		// rows are grey on transparent and cancelled. Because the PendingIntent matches each time,
		// scheduling again replaces the earlier alarm rather than adding one.
		if (reminder.getIsOn()) {
			holder.mSwipeLayout.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
			holder.mTitleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextBlack));
			holder.mTimeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextBlack));
			holder.mRepeatTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextBlack));
			addReminderInSystem(reminder);
		} else {
			holder.mSwipeLayout.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
			holder.mTitleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextGrey));
			holder.mTimeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextGrey));
			holder.mRepeatTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextGrey));
			deleteReminderInSystem(reminder);
		}
		
		return view;
	}

	private class ViewHolder {
		private SwipeLayout mSwipeLayout;
		private TextView mTitleTextView;
		private TextView mTimeTextView;
		private TextView mRepeatTextView;
		private SwitchCompat mSwitchCompat;
		private Button mEditButton;
		private Button mDeleteButton;
	}
	
	/**
	 * Joins the day names at the positions set to true, separated by single spaces, so
	 * {true,false,true,...} gives the first and third names of day_of_week_list_values. An
	 * all-true array, or an empty one, gives the every_day string; null gives an empty string.
	 */
	private String formatDayOfWeek(boolean[] days) {
		if (days == null) {
			return "";
		}
		String string = "";
		boolean isEveryday = true;
		for (int i=0; i<days.length; i++) {
			isEveryday = days[i] && isEveryday;
			if (days[i]) {
				string = string + " " + mContext.getResources().getStringArray(R.array.day_of_week_list_values)[i];
			}
		}
		if (!string.isEmpty()) {
			// Drops the leading space that the loop puts before the first name.
			string = string.substring(1);
		}
		return isEveryday ? mContext.getString(R.string.every_day) : string;
	}
	
	/**
	 * Runs for rows bound while switched off and after a confirmed delete.
	 */
	private void deleteReminderInSystem(final Reminder reminder) {
		AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		// The request code is the reminder id cast to int, and the action the alarm was set with,
		// so that the intent matches the alarm's and cancels it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int)reminder.getId(), new Intent(mContext, ReminderReceiver.class).setAction(Intent.ACTION_VIEW), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent); 
	}
	
	/**
	 * Schedules the next firing at the reminder's hour, minute and second, using the same request
	 * code and action as deleteReminderInSystem so that both address one alarm.
	 */
	private void addReminderInSystem(final Reminder reminder) {
		AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, ReminderReceiver.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("reminder", reminder);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, (int)reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Any selected weekday makes the alarm repeat daily; with none selected it fires once.
		boolean isInexactRepeat = false;
		for (int i=0; i<reminder.getDayOfWeeks().length; i++) {
			isInexactRepeat = isInexactRepeat || reminder.getDayOfWeeks()[i];
		}
		Calendar alarmTime = Calendar.getInstance();
		alarmTime.set(Calendar.HOUR_OF_DAY, reminder.getTime().get(Calendar.HOUR_OF_DAY));
		alarmTime.set(Calendar.MINUTE, reminder.getTime().get(Calendar.MINUTE));
		alarmTime.set(Calendar.SECOND, reminder.getTime().get(Calendar.SECOND));
		// Moves a time that has already passed to tomorrow: at 09:00 a 07:30 reminder is set for
		// 07:30 the next day, while a 10:00 reminder stays today.
		if (alarmTime.before(Calendar.getInstance())) {
			alarmTime.add(Calendar.DATE, 1);
		}
		if (isInexactRepeat) {
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
		} else {
			// One-shot alarms use the elapsed-realtime clock, so the wall-clock target becomes a
			// delay from now that is added to elapsedRealtime.
			long delayMillis = alarmTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, alarmIntent); 
		}
	}
	
}
