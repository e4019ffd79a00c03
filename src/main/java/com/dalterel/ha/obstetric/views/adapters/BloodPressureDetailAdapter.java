/*
 * Backs the rows of a blood pressure add or detail screen, with one adapter instance per list
 * section. Section 0 gives two numeric edit rows for systolic and diastolic, section 1 gives one
 * read-only date and time row, and any other section gives none. Edits are written straight into
 * the shared BloodPressure object as the user types. They are also passed to the hosting activity,
 * checked by type to be AddBloodPressureActivity or BloodPressureDetailActivity, so that activity
 * can update its add or save button.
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
import com.dalterel.ha.obstetric.controllers.main.tools.pressure.AddBloodPressureActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.pressure.BloodPressureDetailActivity;
import com.dalterel.ha.obstetric.models.classes.BloodPressure;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BloodPressureDetailAdapter extends BaseAdapter {

    /**
     * Holds the title and detail views of a read-only row in section 1.
     */
    private class ViewHolder {
        private TextView mTitleTextView;
        private TextView mDetailTextView;
    }

    /**
     * Holds the title and editable field of a numeric entry row in section 0.
     */
    private class EditViewHolder {
        private TextView mTitleTextView;
        private EditText mDetailEditText;
    }

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Picks which row set this adapter serves: 0 is the two readings, 1 is the date and time, and
     * anything else is empty.
     */
    private int mSection;

    /**
     * Shared with the activity that created the adapter; text edits change this object in place.
     */
    private BloodPressure mBloodPressure;

    /**
     * True on the add screen, where the systolic field takes focus so entry can start at once.
     */
    private Boolean mIsAdd;

    public BloodPressureDetailAdapter(Context context, int section, BloodPressure pressure, Boolean isAdd) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSection = section;
        mBloodPressure = pressure;
        mIsAdd = isAdd;
    }

    @Override
    public int getCount() {
        switch (mSection) {
            case 0:
                return 2;
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        // Rows are built from mSection and position alone, so no item object or id is ever looked
        // up.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both holders are created on every call, but only the one matching mSection gets its
        // fields set and read.
        ViewHolder holder = new ViewHolder();
        EditViewHolder editHolder = new EditViewHolder();

        // A fresh row is inflated on every call and convertView is not reused, so each returned
        // row carries only the listeners attached below.
        switch (mSection) {
            case 0:
                convertView = mLayoutInflater.inflate(R.layout.listview_left_title_right_edit_item, parent, false);
                editHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
                editHolder.mDetailEditText = (EditText) convertView.findViewById(R.id.detail);
                // Digits-only input with a three-character cap keeps the parsed value at most 999,
                // well inside int range.
                editHolder.mDetailEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editHolder.mDetailEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});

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
                        editHolder.mTitleTextView.setText(mContext.getString(R.string.systolic));

                        if (mIsAdd) {
                            editHolder.mDetailEditText.requestFocus();
                        }

                        // Zero counts as not yet entered, so a new record shows an empty field
                        // rather than "0".
                        if (mBloodPressure.getSystolic() != 0) {
                            editHolder.mDetailEditText.setText(String.valueOf(mBloodPressure.getSystolic()));
                        }

                        // Moving the cursor to the end on focus lets typed digits follow the
                        // existing value; for "120" the selection is set to index 3.
                        editHolder.mDetailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    EditText editText = (EditText) v;
                                    editText.setSelection(editText.getText().length());
                                }
                            }
                        });

                        editHolder.mDetailEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Empty text is skipped because Integer.valueOf("") would throw
                                // NumberFormatException, so clearing the field keeps the last
                                // stored number.
                                if (s.length() != 0) {
                                    mBloodPressure.setSystolic(Integer.valueOf(s.toString()));
                                }

                                // The second argument tells the activity which reading changed (0
                                // for systolic, 1 for diastolic), and the raw text is passed even
                                // when it is empty.
                                if (mContext instanceof AddBloodPressureActivity) {
                                    ((AddBloodPressureActivity) mContext).updateAddButton(s, 0);
                                }

                                if (mContext instanceof BloodPressureDetailActivity) {
                                    ((BloodPressureDetailActivity) mContext).updateSaveButton(s, 0);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        break;
                    case 1:
                        // Mirrors the systolic row, but does not request focus in add mode.
                        editHolder.mTitleTextView.setText(mContext.getString(R.string.diastolic));

                        if (mBloodPressure.getDiastolic() != 0) {
                            editHolder.mDetailEditText.setText(String.valueOf(mBloodPressure.getDiastolic()));
                        }

                        editHolder.mDetailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    EditText editText = (EditText) v;
                                    editText.setSelection(editText.getText().length());
                                }
                            }
                        });

                        editHolder.mDetailEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s.length() != 0) {
                                    mBloodPressure.setDiastolic(Integer.valueOf(s.toString()));
                                }

                                if (mContext instanceof AddBloodPressureActivity) {
                                    ((AddBloodPressureActivity) mContext).updateAddButton(s, 1);
                                }

                                if (mContext instanceof BloodPressureDetailActivity) {
                                    ((BloodPressureDetailActivity) mContext).updateSaveButton(s, 1);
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
                        // Only position 0 exists in this section, so this single row shows the
                        // reading's timestamp.
                        holder.mDetailTextView.setText(formatDate(mBloodPressure.getCalendar()));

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
     * so a reading taken at 2:05 pm ends in "14:05".
     */
    private String formatDate(Calendar calendar) {
        String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(calendar.getTime());
        String timeString = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
        return dateString + " " + timeString;
    }
}
