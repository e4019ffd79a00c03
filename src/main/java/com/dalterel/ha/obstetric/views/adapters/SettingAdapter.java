/*
 * Shows two fixed settings rows, the current language as text and the all-notifications state as a
 * switch, from values held in the adapter. Each getView call inflates a new row for its position.
 * The setters replace a value and call notifyDataSetChanged so that the list redraws with it.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;

public class SettingAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private String mLanguage;
	private boolean mIsNotifications;
	
	public SettingAdapter(Context context, String language, boolean isNotifications) {
		this.mContext = context;
		this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.mLanguage = language;
		this.mIsNotifications = isNotifications;
	}
	
	/**
	 * Position 0 is language and 1 is notifications; getView fills only these two.
	 */
	@Override
	public int getCount() {
		return 2;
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
		final SwitchViewHolder switchHolder = new SwitchViewHolder();
		
		switch (i) {
			case 0:
				view = mLayoutInflater.inflate(R.layout.listview_left_title_right_detail_item, viewGroup, false);
				holder.mTitleTextView = (TextView) view.findViewById(R.id.title);
				holder.mDetailTextView = (TextView) view.findViewById(R.id.detail);
				break;
			case 1:
				view = mLayoutInflater.inflate(R.layout.listview_left_title_right_switch_item, viewGroup, false);
				switchHolder.mTitleTextView = (TextView) view.findViewById(R.id.title);
				switchHolder.mSwitchCompat = (SwitchCompat) view.findViewById(R.id.switch_widget);
				break;
			default:
				break;
		}
		
		switch (i) {
		case 0:
			holder.mTitleTextView.setText(mContext.getString(R.string.language));
			holder.mDetailTextView.setText(mLanguage);
			break;
		case 1:
			switchHolder.mTitleTextView.setText(mContext.getString(R.string.all_notifications));
			// Set from the stored flag on every draw, so the switch follows mIsNotifications after
			// each setter call.
			switchHolder.mSwitchCompat.setChecked(mIsNotifications);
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
	
	private class SwitchViewHolder {
		private TextView mTitleTextView;
		private SwitchCompat mSwitchCompat;
	}
	
	/**
	 * Replaces the text shown in row 0 and redraws the list.
	 */
	public void setLanguage(String lang) {
		this.mLanguage = lang;
		notifyDataSetChanged();
	}
	
	public void setIsNotifications(boolean isNotifications) {
		this.mIsNotifications = isNotifications;
		notifyDataSetChanged();
	}
	
}
