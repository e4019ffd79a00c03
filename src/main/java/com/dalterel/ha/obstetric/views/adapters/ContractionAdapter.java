/*
 * Lists recorded contractions, with each row showing the start time, the interval to the following
 * entry and the duration, plus a delete button inside a SwipeLayout. The adapter holds the
 * caller's list itself, so calculateInterval rewrites intervals on those same objects and then
 * refreshes the rows. Deleting asks for confirmation first. On OK it hands the contraction to
 * Utilities.handleContraction and posts a HandleContractionEvent on the default EventBus; the row
 * is not removed from mContractions here.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Contraction;
import com.dalterel.ha.obstetric.models.classes.Enum.Operation;
import com.dalterel.ha.obstetric.models.events.HandleContractionEvent;
import com.dalterel.ha.obstetric.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ContractionAdapter extends BaseAdapter {

    private class ViewHolder {
        private Button mDeleteButton;
        private TextView mTimeTextView;
        private TextView mIntervalTextView;
        private TextView mDurationTextView;
    }

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * The same list the caller passed in, not a copy; its order decides which neighbour each
     * interval is measured against.
     */
    private ArrayList<Contraction> mContractions;

    public ContractionAdapter(Context context, ArrayList<Contraction> contractions) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContractions = contractions;
    }

    @Override
    public int getCount() {
        return mContractions.size();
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
        ViewHolder holder;

        // New rows store their holder as the view tag, and recycled rows read it back, so the
        // findViewById lookups run only once per row view.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_contraction_item, parent,false);

            holder = new ViewHolder();

            holder.mDeleteButton = (Button) convertView.findViewById(R.id.delete);
            holder.mTimeTextView = (TextView) convertView.findViewById(R.id.time);
            holder.mIntervalTextView = (TextView) convertView.findViewById(R.id.interval);
            holder.mDurationTextView = (TextView) convertView.findViewById(R.id.duration);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the delete and confirm listeners below can capture the contraction for this
        // position.
        final Contraction contraction = mContractions.get(position);

        // No locale is given, so the default locale is used; the output is 24-hour time with
        // seconds.
        holder.mTimeTextView.setText(new SimpleDateFormat("HH:mm:ss").format(contraction.getCalendar().getTime()));
        // An interval of 0 marks the last or only entry, which shows a blank instead of 00:00:00.
        holder.mIntervalTextView.setText((contraction.getInterval() == 0) ? "" : formatInterval(contraction.getInterval()));
        holder.mDurationTextView.setText(formatDuration(contraction.getDuration()));

        holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the button sits exactly two levels under the SwipeLayout in
                // listview_contraction_item; a different nesting makes this cast fail.
                final SwipeLayout swipeLayout = (SwipeLayout) v.getParent().getParent();
                // Closing is posted to the layout's queue, so it runs after the current click has
                // been handled.
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.close(true);
                    }
                });

                // A new dialog is built on every tap, and both buttons dismiss it before doing
                // anything else.
                final Dialog dialog = new Dialog(mContext, R.style.MyAlertDialogTheme);
                Utilities.popUpAlertDialog(dialog, mContext.getString(R.string.delete), mContext.getString(R.string.delete_contraction),
                        mContext.getString(R.string.ok), mContext.getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                // The contraction is handed to the helper first, and only then is
                                // the event posted for subscribers.
                                Utilities.handleContraction(mContext, Operation.DELETE, contraction);
                                EventBus.getDefault().post(new HandleContractionEvent(Operation.DELETE, contraction));
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
            }
        });

        return convertView;
    }

    private String formatInterval(long interval) {
        // Milliseconds are truncated to whole seconds and then split; for example, 3,723,000 ms is
        // 3,723 s, shown as 01:02:03.
        long seconds = interval / 1000;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;

        return String.format("%02d:%02d:%02d", h, m, s);
    }

    private String formatDuration(long duration) {
        // No hour field is printed, so whole hours drop out; 3,723,000 ms shows as 02:03, and
        // 59,999 ms shows as 00:59.
        long seconds = duration / 1000;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;

        return String.format("%02d:%02d", m, s);
    }

    /**
     * Expects the list to be ordered newest first. Each entry's interval is its start minus the
     * next entry's start, so starts five minutes apart give 300,000 ms, shown as 00:05:00. The
     * last entry ends at 0, and each earlier 0 is overwritten on the next pass. A single entry,
     * which the loop does not reach, is set to 0 first, so one left after a delete shows a blank.
     */
    public void calculateInterval() {
        if (mContractions.size() == 1) mContractions.get(0).setInterval(0);
        for (int i = 0; i < mContractions.size() -1; i++) {
            Contraction contraction = mContractions.get(i);
            Contraction nextContraction = mContractions.get(i + 1);

            contraction.setInterval(contraction.getCalendar().getTimeInMillis() - nextContraction.getCalendar().getTimeInMillis());
            nextContraction.setInterval(0);
        }

        notifyDataSetChanged();
    }
}
