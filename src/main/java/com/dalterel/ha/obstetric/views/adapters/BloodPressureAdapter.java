/*
 * Lists blood pressure readings in a RecyclerView, each row with swipe-revealed edit and delete
 * buttons. The adapter works directly on the list passed to its constructor, so add, remove and
 * update change the caller's list and notify the view of the single changed position. Each bound
 * row shows the reading time and "systolic/diastolic", colouring the parts that pass fixed
 * thresholds. Edit posts an EditBloodPressureEvent on the default EventBus. Delete asks for
 * confirmation, then passes the reading to Utilities.handleBloodPressure and posts a
 * HandleBloodPressureEvent, without changing this adapter's list.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.BloodPressure;
import com.dalterel.ha.obstetric.models.classes.Enum.Operation;
import com.dalterel.ha.obstetric.models.events.EditBloodPressureEvent;
import com.dalterel.ha.obstetric.models.events.HandleBloodPressureEvent;
import com.dalterel.ha.obstetric.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class BloodPressureAdapter extends RecyclerView.Adapter<BloodPressureAdapter.SimpleViewHolder> {

    /**
     * Used for inflation, colours, strings and the delete dialog.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    // Store a member variable for the blood pressure
    private ArrayList<BloodPressure> mBloodPressures;

    public void add(BloodPressure bp, int position) {
        // -1 appends at the end. Any other value is used as given, so it must lie between 0 and
        // the current size, or ArrayList.add throws IndexOutOfBoundsException.
        position = position == -1 ? getItemCount() : position;
        // bp is added at the position given
        mBloodPressures.add(position, bp);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        // Positions at or past the end are ignored. A negative position still reaches
        // ArrayList.remove and throws.
        if (position < getItemCount()) {
            mBloodPressures.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void update(BloodPressure bp, int position) {
        // Follows the same bound rule as remove: a position that is too large is ignored, and a
        // negative one throws in ArrayList.set.
        if (position < getItemCount()) {
            mBloodPressures.set(position, bp);
            notifyItemChanged(position);
        }
    }

    // Pass in the blood pressure array into the constructor
    public BloodPressureAdapter(Context context, ArrayList<BloodPressure> bps) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mBloodPressures = bps;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public BloodPressureAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.recyclerview_blood_pressure_item, parent, false);
        return new SimpleViewHolder(view);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(BloodPressureAdapter.SimpleViewHolder holder, int position) {
        // Get the data model based on position
        final BloodPressure bloodPressure = mBloodPressures.get(position);

        // Holders are recycled, so the line colour is reset first. Otherwise a row that once
        // showed a warning would keep the warning line for a normal reading.
        holder.mLineView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));

        // Set item views based on your views and data model
        Calendar calendar = bloodPressure.getCalendar();
        // Shows 24-hour hours and minutes only; the date is not shown in the row.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String date = sdf.format(calendar.getTime());
        SpannableStringBuilder timeSSB = new SpannableStringBuilder(date);
        String systolic = String.valueOf(bloodPressure.getSystolic());
        String diastolic = String.valueOf(bloodPressure.getDiastolic());
        // The text is systolic, "/", diastolic. For 150/95 the systolic part is characters 0 to 3,
        // and the diastolic part starts at 4, just past the slash.
        SpannableStringBuilder dataSSB = new SpannableStringBuilder(systolic + "/" + diastolic);
        // Example: 150/95 marks the systolic part (over 140) and the diastolic part (over 90)
        // separately, leaving the slash plain and the line transparent.
        if (isExceedSystolicStandard(bloodPressure.getSystolic())) {
            dataSSB.setSpan(new StyleSpan(Typeface.BOLD), 0, systolic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dataSSB.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorWarning)), 0, systolic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isExceedDiastolicStandard(bloodPressure.getDiastolic())) {
            dataSSB.setSpan(new StyleSpan(Typeface.BOLD), systolic.length() + 1, dataSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dataSSB.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorWarning)), systolic.length() + 1, dataSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Example: 165/80 or 130/105 passes the warning level. The whole reading, its time and the
        // line beside it then all take the warning colour, on top of any part spans set above.
        if (isExceedWarningStandard(bloodPressure.getSystolic(), bloodPressure.getDiastolic())) {
            dataSSB.setSpan(new StyleSpan(Typeface.BOLD), 0, dataSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dataSSB.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorWarning)), 0, dataSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            timeSSB.setSpan(new StyleSpan(Typeface.BOLD), 0, timeSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeSSB.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorWarning)), 0, timeSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.mLineView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWarning));
        }
        holder.mTimeTextView.setText(timeSSB);
        holder.mDataTextView.setText(dataSSB);
        // bloodPressure is the object bound in this call. Rebinding the holder replaces both click
        // listeners with ones for the new reading.
        holder.mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the layout placing the button two levels below the SwipeLayout;
                // otherwise the cast fails.
                final SwipeLayout swipeLayout = (SwipeLayout) v.getParent().getParent();
                // The swipe closes 50 ms later, after this handler has already posted the edit
                // event.
                swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.close(true);
                    }
                }, 50);
                EventBus.getDefault().post(new EditBloodPressureEvent(bloodPressure));
            }
        });
        holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SwipeLayout swipeLayout = (SwipeLayout) v.getParent().getParent();
                // Closing is queued on the view's message queue, so it runs after this handler
                // returns.
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.close(true);
                    }
                });
                final Dialog dialog = new Dialog(mContext, R.style.MyAlertDialogTheme);
                Utilities.popUpAlertDialog(dialog, mContext.getString(R.string.delete),
                        mContext.getString(R.string.delete_event_content),
                        mContext.getString(R.string.ok),
                        mContext.getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The reading is handled first, then the event is posted. This
                                // adapter's list is not changed here, so the row stays until
                                // remove is called.
                                Utilities.handleBloodPressure(mContext, Operation.DELETE, bloodPressure);
                                EventBus.getDefault().post(new HandleBloodPressureEvent(Operation.DELETE, bloodPressure));
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }
                );
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the shared list's current size.
        return mBloodPressures.size();
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout mSwipeLayout;
        public TextView mTimeTextView;
        public TextView mDataTextView;
        /**
         * Strip beside the row, transparent unless the warning level is passed.
         */
        public View mLineView;
        public Button mEditButton;
        public Button mDeleteButton;

        public SimpleViewHolder(View v) {
            super(v);
            mSwipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
            mTimeTextView = (TextView) v.findViewById(R.id.time);
            mDataTextView = (TextView) v.findViewById(R.id.data);
            mLineView = v.findViewById(R.id.line);
            mEditButton = (Button) v.findViewById(R.id.edit);
            mDeleteButton = (Button) v.findViewById(R.id.delete);
        }
    }

    /**
     * Strictly above 90, so 90 is not marked and 91 is.
     */
    private boolean isExceedDiastolicStandard(int diastolic) {
        return diastolic > 90;
    }

    /**
     * Strictly above 140, so 140 stays plain and 141 is marked.
     */
    private boolean isExceedSystolicStandard(int systolic) {
        return systolic > 140;
    }

    /**
     * Either value alone is enough: both 161/70 and 120/101 pass.
     */
    private boolean isExceedWarningStandard(int systolic, int diastolic) {
        return systolic > 160 || diastolic > 100;
    }

}
