/*
 * Renders a fixed three-row editor for one reminder: its type, an editable title, and its repeat
 * days. Each getView call inflates a fresh row for its position without recycling, so the two
 * holder classes only group that row's views. The title row writes each change straight into the
 * shared Reminder and tells the hosting activity, chosen by the context's class, to refresh its
 * add or save button.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.tools.reminder.AddReminderActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.reminder.ReminderDetailActivity;
import com.dalterel.ha.obstetric.models.classes.Reminder;
import com.dalterel.ha.obstetric.models.classes.Type;

import java.util.ArrayList;

public class ReminderDetailAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<Type> mTypes;
	private Reminder mReminder;
	
	public ReminderDetailAdapter(Context context, ArrayList<Type> types, Reminder reminder) {
		this.mContext = context;
		this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.mTypes = types;
		this.mReminder = reminder;
	}
	
	/**
	 * Rows are fixed: 0 is type, 1 is title, 2 is repeat.
	 */
	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder = new ViewHolder();
		final EditViewHolder editViewHolder = new EditViewHolder();
		
		switch (i) {
			case 0:
			case 2:
				view = mLayoutInflater.inflate(R.layout.listview_left_title_right_detail_item, viewGroup, false);
				holder.mTitleTextView = (TextView) view.findViewById(R.id.title);
				holder.mDetailTextView = (TextView) view.findViewById(R.id.detail);
				break;
			case 1:
				view = mLayoutInflater.inflate(R.layout.listview_left_title_right_edit_item, viewGroup, false);
				editViewHolder.mTitleTextView = (TextView) view.findViewById(R.id.title);
				editViewHolder.mDetailEditText = (EditText) view.findViewById(R.id.detail);
				break;
			default:
				break;
		}
		switch (i) {
			case 0:
				holder.mTitleTextView.setText(mContext.getString(R.string.type));
				// The reminder's type must be in mTypes by equals; otherwise indexOf returns -1
				// and get(-1) throws.
				holder.mDetailTextView.setText(mTypes.get(mTypes.indexOf(mReminder.getType())).getName());
				break;
			case 1:
				editViewHolder.mTitleTextView.setText(mContext.getString(R.string.title));
				editViewHolder.mDetailEditText.setText(mReminder.getTitle());
				// Each freshly inflated EditText gets its own watcher, added after setText, so
				// filling in the saved title does not trigger it.
				editViewHolder.mDetailEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable arg0) {
					}
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}
					@Override
					public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
						// Reads the whole text after the change, so mReminder holds the full
						// current title rather than only the changed part.
						mReminder.setTitle(editViewHolder.mDetailEditText.getText().toString());
						if (mContext instanceof AddReminderActivity) {
							((AddReminderActivity)mContext).updateAddButton(charSequence);
						} 
						if (mContext instanceof ReminderDetailActivity) {
							((ReminderDetailActivity)mContext).updateSaveButton(charSequence);
						}
					}
				});
				break;
			case 2:
				holder.mTitleTextView.setText(mContext.getString(R.string.repeat));
				holder.mDetailTextView.setText(formatDayOfWeek(mReminder.getDayOfWeeks()));
				break;
			default:
				break;
		}
		
		return view;
	}

	private class ViewHolder {
		private TextView mTitleTextView;
		private TextView mDetailTextView;
	}
	
	private class EditViewHolder {
		private TextView mTitleTextView;
		private EditText mDetailEditText;
	}
	
	private String formatDayOfWeek(boolean[] days) {
		String string = "";
		boolean isEveryday = true;
		for (int i=0; i<days.length; i++) {
			isEveryday = days[i] && isEveryday;
			if (days[i]) {
				string = string + " " + mContext.getResources().getStringArray(R.array.day_of_week_list_values)[i];
			}
		}
		// With no day selected the never string is shown; seven true entries, or an empty array,
		// give every_day instead.
		string = string.isEmpty() ? mContext.getString(R.string.never) : string.substring(1);
		return isEveryday ? mContext.getString(R.string.every_day) : string;
	}
	
}
