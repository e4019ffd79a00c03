/*
 * Supplies a ListView with at most two rows: an event row and a tip row. The row count depends on
 * whether an event is set and on the show flag. getView draws the event at position 0 and the tip
 * after it, or only the tip when there is no event. Event dates are shown as the locale's medium
 * date with the year stripped, a 24-hour time and the weekday name. setEvent and setIsShow change
 * that state and make the list redraw.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adapter for the information of home page.
 */
public class HomeInfoAdapter extends BaseAdapter {
    /**
     * Context.
     */
    private Context mContext;
    /**
     * To inflate a layout.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * An event.
     */
    private Event mEvent;
    /**
     * Flag of showing tip.
     */
    private boolean mIsShow;

    /**
     * Set context, layout inflater, event and flag.
     *
     * @param context context
     * @param event   an event
     * @param isShow  flag of showing information
     */
    public HomeInfoAdapter(Context context, Event event, boolean isShow) {
        super();
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mEvent = event;
        this.mIsShow = isShow;
    }

    @Override
    public int getCount() {
        // No event gives 1 tip row when shown, else 0. With an event it gives 2 rows (event then
        // tip) when shown, else 1 (event only).
        if (mEvent == null) {
            return mIsShow ? 1 : 0;
        } else {
            return mIsShow ? 2 : 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated only when none is recycled. The holder is stored as the tag so later
        // calls skip the view lookups.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_home_info_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.image_view);
            viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.mDateTextView = (TextView) convertView.findViewById(R.id.date);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // With no event every position draws the tip, and getCount then allows at most one row.
        if (mEvent == null) {
            viewHolder.mImageView.setImageResource(R.drawable.home_tips);
            viewHolder.mTitleTextView.setText(mContext.getString(R.string.tip));
            viewHolder.mDateTextView.setText(mContext.getString(R.string.update_your_status));
        } else {
            // Positions follow getCount: 0 is the event and 1 is the tip, which only exists when
            // mIsShow is true.
            switch (position) {
                case 0: {
                    viewHolder.mImageView.setImageResource(R.drawable.home_antenatalcheckup);
                    viewHolder.mTitleTextView.setText(mEvent.getTitle());
                    viewHolder.mDateTextView.setText(formatDate(mEvent.getCalendar()));
                    break;
                }
                case 1: {
                    viewHolder.mImageView.setImageResource(R.drawable.home_tips);
                    viewHolder.mTitleTextView.setText(mContext.getString(R.string.tip));
                    viewHolder.mDateTextView.setText(mContext.getString(R.string.update_your_status));
                    break;
                }
            }
        }

        return convertView;
    }

    private String formatDate(Calendar calendar) {
        // Joins three parts as date, space, time, comma, weekday. For a locale whose medium
        // pattern is "MMM d, y", the result follows "MMM d HH:mm, EEEE". The time and weekday
        // formats use the default locale.
        return getShortDateInstanceWithoutYears().format(calendar.getTime()) + " " + new SimpleDateFormat("HH:mm").format(calendar.getTime()) + ", " + new SimpleDateFormat("EEEE").format(calendar.getTime());
    }

    private DateFormat getShortDateInstanceWithoutYears() {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        // Removes each run of year letters together with the non-day, non-month characters around
        // it: "MMM d, y" becomes "MMM d" and "dd.MM.yyyy" becomes "dd.MM".
        String newDatePattern = sdf.toPattern().replaceAll("[^DdMm]*[Yy]+[^DdMm]*", "");
        sdf.applyPattern(newDatePattern);
        return sdf;
    }

    /**
     * Set an event and notify data set changed.
     *
     * @param event an event
     */
    public void setEvent(Event event) {
        this.mEvent = event;
        // The list then recounts its rows, so setting or clearing the event adds or removes the
        // event row.
        notifyDataSetChanged();
    }

    /**
     * Set flag and notify data set changed.
     *
     * @param isShow flag
     */
    public void setIsShow(boolean isShow) {
        this.mIsShow = isShow;
        notifyDataSetChanged();
    }

    /**
     * View holder.
     */
    private class ViewHolder {
        /**
         * Image view.
         */
        private ImageView mImageView;
        /**
         * Title text view.
         */
        private TextView mTitleTextView;
        /**
         * Date text view.
         */
        private TextView mDateTextView;
    }
}
