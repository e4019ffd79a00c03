/*
 * Shows one part of a blood glucose entry form as list rows built from a single BloodGlucose
 * object. Section 0 gives one editable row for the reading, section 1 gives two read-only rows for
 * the date and the period label, and any other section gives no rows. Each keystroke in the
 * reading field is parsed into the shared BloodGlucose and then passed to the hosting
 * AddBloodGlucoseActivity, so the context must be that activity whenever section 0 is shown.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.tools.glucose.AddBloodGlucoseActivity;
import com.dalterel.ha.obstetric.models.classes.BloodGlucose;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BloodGlucoseDetailAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Selects which rows this adapter shows: 0 for the reading, 1 for the date and period.
     */
    private int mSection;
    /**
     * Shared with the caller: typing in section 0 writes the parsed value back into this object,
     * and section 1 reads its date and period from it.
     */
    private BloodGlucose mBloodGlucose;
    /**
     * Labels copied from the period_list_values resource array, in array order, so that a period
     * number can be used directly as an index.
     */
    private ArrayList<String> mPeriod;

    public BloodGlucoseDetailAdapter(Context context, int section, BloodGlucose bg) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSection = section;
        mBloodGlucose = bg;

        mPeriod = new ArrayList<>();
        String[] periodValues = mContext.getResources().getStringArray(R.array.period_list_values);
        for (int i = 0; i < periodValues.length; i++) {
            mPeriod.add(periodValues[i]);
        }
    }

    @Override
    public int getCount() {
        switch (mSection) {
            // Blood glucose value
            case 0:
                return 1;
            // Basic information
            case 1:
                return 2;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from mBloodGlucose and mSection rather than from per-position items, so
        // there is no item to return.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both holders are created on each call, but only the one matching mSection gets filled.
        // They live only for this call and are not attached to the row view.
        ViewHolder holder = new ViewHolder();
        EditViewHolder editHolder = new EditViewHolder();

        switch (mSection) {
            case 0:
                // A fresh row is inflated on every call, ignoring convertView, so each call also
                // attaches new listeners to a new field.
                convertView = mLayoutInflater.inflate(R.layout.listview_left_title_right_edit_item, parent, false);

                editHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
                editHolder.mDetailEditText = (EditText) convertView.findViewById(R.id.detail);
                // Allows digits and a decimal point only.
                editHolder.mDetailEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // At most four characters, enough for a value such as 12.5.
                editHolder.mDetailEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                break;
            case 1:
                convertView = mLayoutInflater.inflate(R.layout.listview_left_title_right_detail_item, parent, false);

                holder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
                holder.mDetailTextView = (TextView) convertView.findViewById(R.id.detail);
                break;
            default:
                break;
        }

        switch (mSection) {
            case 0:
                switch (position) {
                    case 0:
                        editHolder.mTitleTextView.setText(mContext.getString(R.string.mmol));
                        editHolder.mDetailEditText.requestFocus();
                        editHolder.mDetailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // When the field gains focus, the cursor is moved after the last
                                // character so that typing appends.
                                if (hasFocus) {
                                    ((EditText) v).setSelection(((EditText) v).getText().length());
                                }
                            }
                        });
                        editHolder.mDetailEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Empty text leaves the stored value as it was. Text that cannot
                                // be parsed, such as a lone ".", makes Double.valueOf throw; the
                                // exception is caught and printed, and the old value is kept. The
                                // activity's button update after this block runs in every case,
                                // including empty text.
                                if (s.length() != 0) {
                                    try {
                                        mBloodGlucose.setValue(Double.valueOf(s.toString()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                ((AddBloodGlucoseActivity) mContext).updateAddButton(s);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 0:
                        holder.mTitleTextView.setText(mContext.getString(R.string.date));
                        holder.mDetailTextView.setText(formatDate(mBloodGlucose.getCalendar()));
                        break;
                    case 1:
                        holder.mTitleTextView.setText(mContext.getString(R.string.period));
                        // getPeriod is used as an index into mPeriod, so a value outside 0 to size
                        // minus 1 throws IndexOutOfBoundsException.
                        holder.mDetailTextView.setText(mPeriod.get(mBloodGlucose.getPeriod()));
                        break;
                }
                break;
        }

        return convertView;
    }

    private String formatDate(Calendar date) {
        // Uses a medium-length date in the device's default locale.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        return df.format(date.getTime());
    }

    /**
     * Views of a read-only title and detail row.
     */
    private class ViewHolder {
        private TextView mTitleTextView;
        private TextView mDetailTextView;
    }

    /**
     * Views of the editable reading row.
     */
    private class EditViewHolder {
        private TextView mTitleTextView;
        private EditText mDetailEditText;
    }

}
