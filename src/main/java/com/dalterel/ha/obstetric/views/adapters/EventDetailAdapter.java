/*
 * Builds the rows of an event add or detail screen, with one adapter instance per list section.
 * Section 0 has a type row with a coloured dot and two editable rows for location and title.
 * Section 1 has read-only rows for date and time and for the alert. Location and title edits are
 * written straight into the shared Event object. Title changes are also passed to the hosting
 * activity, checked by type to be AddEventActivity or EventDetailActivity, so it can update its
 * add or save button.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.tools.schedule.AddEventActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.schedule.EventDetailActivity;
import com.dalterel.ha.obstetric.models.classes.Alert;
import com.dalterel.ha.obstetric.models.classes.Event;
import com.dalterel.ha.obstetric.models.classes.Type;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EventDetailAdapter extends BaseAdapter {

    private class ViewHolder {
        private TextView mTitleTextView;
        private TextView mDetailTextView;
        private View mDotView;
    }

    private class EditViewHolder {
        private TextView mTitleTextView;
        private EditText mDetailEditText;
    }

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private int mSection;

    /**
     * Lookup lists for display names; the event's current type and alert must appear in them as
     * equal entries.
     */
    private ArrayList<Type> mTypes;
    private ArrayList<Alert> mAlerts;

    /**
     * Shared with the creating activity; edits made in the rows change this object in place.
     */
    private Event mEvent;

    /**
     * True on the add screen, where the location field takes focus.
     */
    private Boolean mIsAdd;

    public EventDetailAdapter(Context context, int section, ArrayList<Type> types, ArrayList<Alert> alerts, Event event, Boolean isAdd) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSection = section;
        mTypes = types;
        mAlerts = alerts;
        mEvent = event;

        mIsAdd = isAdd;
    }

    @Override
    public int getCount() {
        switch (mSection) {
            case 0:
                return 3;
            case 1:
                return 2;
            default:
                return 0;
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both holders are created on every call, but only the one matching the chosen layout gets
        // its fields set and read.
        ViewHolder holder = new ViewHolder();
        EditViewHolder editHolder = new EditViewHolder();

        // The layout depends on both section and position: detail rows include a dot view, while
        // edit rows have an EditText. A fresh view is inflated every time, without reusing
        // convertView.
        switch (mSection) {
            case 0:
                switch (position) {
                    case 0:
                        convertView = mLayoutInflater.inflate(R.layout.listview_left_title_right_detail_item, parent, false);
                        holder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
                        holder.mDetailTextView = (TextView) convertView.findViewById(R.id.detail);
                        holder.mDotView = convertView.findViewById(R.id.dot);

                        break;
                    case 1:
                        convertView = mLayoutInflater.inflate(R.layout.listview_left_title_right_edit_item, parent, false);
                        editHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
                        editHolder.mDetailEditText = (EditText) convertView.findViewById(R.id.detail);

                        break;
                    case 2:
                        convertView = mLayoutInflater.inflate(R.layout.listview_left_title_right_edit_item, parent, false);
                        editHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
                        editHolder.mDetailEditText = (EditText) convertView.findViewById(R.id.detail);

                        break;
                    default:
                        break;
                }
                break;
            case 1:
                convertView = mLayoutInflater.inflate(R.layout.listview_left_title_right_detail_item, parent, false);
                holder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
                holder.mDetailTextView = (TextView) convertView.findViewById(R.id.detail);
                holder.mDotView = convertView.findViewById(R.id.dot);

                break;
            default:
                break;
        }

        switch (mSection) {
            case 0:
                switch (position) {
                    case 0:
                        holder.mTitleTextView.setText(mContext.getString(R.string.type));
                        // The name is read from the matching entry in mTypes; if the event's type
                        // is not in the list, indexOf returns -1 and get throws
                        // IndexOutOfBoundsException.
                        holder.mDetailTextView.setText(mTypes.get(mTypes.indexOf(mEvent.getType())).getName());
                        // Only the type row shows a dot, using the drawable resource supplied by
                        // the event's type.
                        holder.mDotView.setBackgroundResource(mEvent.getType().getDrawable());

                        break;
                    case 1:
                        editHolder.mTitleTextView.setText(mContext.getString(R.string.location));

                        if (mIsAdd) {
                            editHolder.mDetailEditText.requestFocus();
                        }

                        // The text is set before the watcher is attached, so filling in the
                        // current location does not fire it.
                        editHolder.mDetailEditText.setText(mEvent.getLocation());

                        editHolder.mDetailEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Every change is stored, including an empty string, and the
                                // activity is not told about location edits.
                                mEvent.setLocation(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        break;
                    case 2:
                        editHolder.mTitleTextView.setText(mContext.getString(R.string.title));
                        editHolder.mDetailEditText.setText(mEvent.getTitle());

                        editHolder.mDetailEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // The title is stored on every change, and the same text goes to
                                // the activity so it can update its add or save button.
                                mEvent.setTitle(s.toString());

                                if (mContext instanceof AddEventActivity) {
                                    ((AddEventActivity) mContext).updateAddButton(s);
                                }

                                if (mContext instanceof EventDetailActivity) {
                                    ((EventDetailActivity) mContext). updateSaveButton(s);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 0:
                        holder.mTitleTextView.setText(mContext.getString(R.string.date_and_time));
                        holder.mDetailTextView.setText(formatDate(mEvent.getCalendar()));
                        // A transparent background hides the dot on rows that have no type colour.
                        holder.mDotView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));

                        break;
                    case 1:
                        holder.mTitleTextView.setText(mContext.getString(R.string.alert));
                        // Like the type row, this needs the event's alert to be present in
                        // mAlerts, or get(-1) throws.
                        holder.mDetailTextView.setText(mAlerts.get(mAlerts.indexOf(mEvent.getAlert())).getName());
                        holder.mDotView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));

                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Joins the medium-length date for the default locale, a space, and 24-hour hours and minutes,
     * so an event at 9:30 pm ends in "21:30".
     */
    private String formatDate(Calendar calendar) {
        String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(calendar.getTime());
        String timeString = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
        return dateString + " " + timeString;
    }
}
