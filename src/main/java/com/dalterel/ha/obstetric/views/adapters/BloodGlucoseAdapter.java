/*
 * Shows a list of daily blood-glucose records, one row per BloodGlucose, with a date cell and
 * seven reading cells, and lets the user edit or clear a single reading in place. getView fills
 * each row and wires every non-zero reading to a two-entry menu (edit, delete). Both menu paths
 * call setData, which writes the chosen field by index 0 to 6 and then either updates the record
 * or, when all seven readings are zero, drops it from the list. The adapter changes the list it
 * shares with its caller directly, then passes the record to Utilities.handleBloodGlucose, posts a
 * HandleBloodGlucoseEvent on the default EventBus and redraws with notifyDataSetChanged. Post-meal
 * readings above 6.7 and pre-breakfast readings above 5.1 are drawn bold in the warning colour.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.BloodGlucose;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.events.HandleBloodGlucoseEvent;
import com.dalterel.ha.obstetric.utils.Utilities;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * The row count follows the list size, while getItem and getItemId return fixed values, so each
 * row reads its record straight from mBloodGlucoses by position rather than through the item
 * accessors.
 */
public class BloodGlucoseAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, resolve colours and strings, and as the owner of every dialog built
     * here. It therefore has to be a context that can show dialogs, such as an Activity.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Held by reference to the list the caller passed in, not copied. setData removes cleared
     * records from it directly, so the caller sees the same removal, and getCount and getView
     * follow it after notifyDataSetChanged.
     */
    private ArrayList<BloodGlucose> mBloodGlucoses;

    public BloodGlucoseAdapter(Context context, ArrayList<BloodGlucose> bloodGlucoses) {
        this.mContext = context;
        // The inflater is fetched once here and reused by getView for rows and by every edit
        // dialog for its input view.
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mBloodGlucoses = bloodGlucoses;
    }

    @Override
    public int getCount() {
        // One row per record; an empty list yields no rows and getView is never reached.
        return mBloodGlucoses.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null regardless of position; code that needs the record must read the shared list
        // itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Builds one row: date, stripe colour, then the seven reading cells, each handled by its own
     * block. A reading of 0 is treated as absent: its cell keeps the layout's default text and
     * gets no click listener, so only recorded values can be edited or deleted from the list.
     * Every listener closes over the final bloodGlucose and the shared arrayAdapter, so taps act
     * on the record that was bound when the row was built.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each row starts from
        // the layout defaults. This is why the zero branches below need not reset text, colour or
        // listeners that another record might have left behind.
        View view = mLayoutInflater.inflate(R.layout.listview_blood_glucose_item, parent, false);

        // The holder only groups the eight looked-up cells for this call. It is not attached to
        // the view with setTag, so nothing is cached between calls.
        ViewHolder viewHolder = new ViewHolder();
        // Each lookup is cast to TextView, so these ids have to name TextViews in
        // listview_blood_glucose_item.
        viewHolder.mDateTextView = (TextView) view.findViewById(R.id.date);
        viewHolder.mPreBreakfastTextView = (TextView) view.findViewById(R.id.pre_breakfast);
        viewHolder.mPostBreakfastTextView = (TextView) view.findViewById(R.id.post_breakfast);
        viewHolder.mPreLunchTextView = (TextView) view.findViewById(R.id.pre_lunch);
        viewHolder.mPostLunchTextView = (TextView) view.findViewById(R.id.post_lunch);
        viewHolder.mPreDinnerTextView = (TextView) view.findViewById(R.id.pre_dinner);
        viewHolder.mPostDinnerTextView = (TextView) view.findViewById(R.id.post_dinner);
        viewHolder.mBedtimeTextView = (TextView) view.findViewById(R.id.bedtime);

        // Alternates row backgrounds: positions 0, 2 and 4 use colorBg, positions 1, 3 and 5 use
        // white.
        if(position % 2 == 0) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBg));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
        }

        // Declared final so the anonymous listeners below can capture it. A position at or beyond
        // the list size would throw here.
        final BloodGlucose bloodGlucose = mBloodGlucoses.get(position);

        // Only the calendar date is shown, formatted by formatDate in the device locale.
        viewHolder.mDateTextView.setText(formatDate(bloodGlucose.getCalendar()));

        // Holds the two menu entries shown when a reading is tapped. One instance is made per row
        // and shared by all seven cells of that row, because the menu is the same for each
        // reading; only the listeners differ in which field they change.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final TextView textView = (TextView) view.findViewById(android.R.id.text1);
                // Here position is the menu entry index, not the row index it shadows: entry 0 is
                // drawn in the normal text colour and entry 1 in colorDelete. Any other index
                // would keep the default colour of simple_list_item_1.
                switch (position) {
                    case 0:
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextBlack));
                        break;
                    case 1:
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorDelete));
                        break;
                }
                return view;
            }
        };

        // Insertion order fixes the indexes that every switch on which relies on: edit has to stay
        // at 0 and delete at 1. Reordering these two calls would swap what each entry does as well
        // as their colours.
        arrayAdapter.add(mContext.getString(R.string.edit));
        arrayAdapter.add(mContext.getString(R.string.delete));

        // Pre-breakfast cell. Its menu actions write through setData index 0.
        if (bloodGlucose.getPreBreakfast() != 0) {

            // Of the four pre-meal and bedtime cells, only this one is checked, against the 5.1
            // limit in isExceedPreStandard: a value of 5.1 stays normal, while 5.2 turns bold in
            // the warning colour.
            if (isExceedPreStandard(bloodGlucose.getPreBreakfast())) {
                viewHolder.mPreBreakfastTextView.setTextColor(ContextCompat.getColor(this.mContext, R.color.colorWarning));
                // Passing a null typeface keeps the default font family and changes only the
                // weight.
                viewHolder.mPreBreakfastTextView.setTypeface(null, Typeface.BOLD);
            } else {
                // Both branches set colour and weight explicitly, so the cell's style depends only
                // on the current value.
                viewHolder.mPreBreakfastTextView.setTextColor(ContextCompat.getColor(this.mContext, R.color.colorTextBlack));
                viewHolder.mPreBreakfastTextView.setTypeface(null, Typeface.NORMAL);
            }

            // String.valueOf on a double always shows a decimal part, so a stored 5 appears as
            // 5.0.
            viewHolder.mPreBreakfastTextView.setText(String.valueOf(bloodGlucose.getPreBreakfast()));
            // The listener is only attached when a reading exists, so tapping an empty cell does
            // nothing.
            viewHolder.mPreBreakfastTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds a list dialog backed by arrayAdapter and themed with MyDialogTheme;
                    // the chosen entry index arrives as which in the listener below.
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                            .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which 0 opens the edit dialog and which 1 the delete
                                    // confirmation. The list dialog closes by itself once an entry
                                    // is chosen.
                                    switch (which) {
                                        case 0:
                                            // Inflated with a null parent because the view is
                                            // handed to the dialog through setView rather than
                                            // attached here.
                                            View view = mLayoutInflater.inflate(R.layout.custom_edit, null, false);
                                            final EditText editText = (EditText) view.findViewById(R.id.edit_view);
                                            // Prefilled with the current value. setText runs
                                            // before setFilters, so the 4-character limit
                                            // constrains later typing but does not trim a longer
                                            // prefilled value.
                                            editText.setText(String.valueOf(bloodGlucose.getPreBreakfast()));
                                            // A number keyboard that also allows a decimal point,
                                            // so values such as 12.5 can be typed.
                                            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                                            // Puts the cursor after the prefilled text so typing
                                            // continues from the end.
                                            editText.setSelection(editText.getText().length());

                                            // Edit dialog titled for the before-breakfast reading.
                                            // Cancel has no listener and just closes it, leaving
                                            // the record untouched.
                                            AlertDialog editDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                                                    .setTitle(R.string.before_breakfast)
                                                    .setView(view)
                                                    .setNegativeButton(R.string.cancel, null)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Parsing happens only when OK is pressed, so the
                                                            // record is read and written at that moment, not
                                                            // when the dialog opens.
                                                            try {
                                                                // An empty or non-numeric field makes Double.valueOf
                                                                // throw; the catch prints the trace and the record
                                                                // stays unchanged. Entering 0 parses fine and is
                                                                // then treated by setData the same way as a delete.
                                                                double value = Double.valueOf(editText.getText().toString());
                                                                // Index 0 selects setPreBreakfast in setData.
                                                                setData(bloodGlucose, 0, value);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                                    .create();

                                            editDialog.show();
                                            // Runs after show(), so it acts on a dialog whose
                                            // views have already been created.
                                            Utilities.setDialogDividerColor(mContext, editDialog, R.color.colorPrimary);

                                            break;
                                        case 1:
                                            // A plain Dialog styled with MyAlertDialogTheme;
                                            // Utilities.popUpAlertDialog fills in the title, the
                                            // confirmation message, both button labels and the two
                                            // click listeners.
                                            final Dialog deleteDialog = new Dialog(mContext, R.style.MyAlertDialogTheme);
                                            Utilities.popUpAlertDialog(deleteDialog,
                                                    mContext.getString(R.string.delete),
                                                    mContext.getString(R.string.delete_blood_glucose),
                                                    mContext.getString(R.string.ok),
                                                    mContext.getString(R.string.cancel),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The first listener closes the confirmation and
                                                            // then clears this reading by writing 0. If the
                                                            // other six readings are already 0, setData removes
                                                            // the whole record as well.
                                                            deleteDialog.dismiss();
                                                            setData(bloodGlucose, 0, 0);

                                                        }
                                                    },
                                                    new View.OnClickListener() {
                                                        // The second listener only closes the dialog, so the
                                                        // reading stays as it was.
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                        }
                                                    });
                                            break;
                                    }

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                // Nothing to do on Cancel; the dialog closes by itself after a
                                // button press.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    // Shown immediately; the edit or delete work happens later, in the entry
                    // listener.
                    alertDialog.show();
                    Utilities.setDialogDividerColor(mContext, alertDialog, R.color.colorPrimary);
                }
            });

        }

        // Post-breakfast cell: same flow as the pre-breakfast block but titled after_breakfast,
        // written through index 1, and compared against the 6.7 post-meal limit instead of 5.1.
        if (bloodGlucose.getPostBreakfast() != 0) {

            // Example: 6.7 stays in the normal style because the comparison is strictly greater,
            // while 7.0 turns bold in the warning colour.
            if (isExceedPostStandard(bloodGlucose.getPostBreakfast())) {
                viewHolder.mPostBreakfastTextView.setTextColor(ContextCompat.getColor(this.mContext, R.color.colorWarning));
                viewHolder.mPostBreakfastTextView.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.mPostBreakfastTextView.setTextColor(ContextCompat.getColor(this.mContext, R.color.colorTextBlack));
                viewHolder.mPostBreakfastTextView.setTypeface(null, Typeface.NORMAL);
            }

            viewHolder.mPostBreakfastTextView.setText(String.valueOf(bloodGlucose.getPostBreakfast()));
            // This menu reuses the row's shared arrayAdapter, so its entries and colours match
            // every other cell in the row.
            viewHolder.mPostBreakfastTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                            .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            View view = mLayoutInflater.inflate(R.layout.custom_edit, null, false);
                                            final EditText editText = (EditText) view.findViewById(R.id.edit_view);
                                            // Prefilled from getPostBreakfast, so the dialog edits
                                            // the value shown in this cell.
                                            editText.setText(String.valueOf(bloodGlucose.getPostBreakfast()));
                                            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                                            editText.setSelection(editText.getText().length());

                                            AlertDialog editDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                                                    .setTitle(R.string.after_breakfast)
                                                    .setView(view)
                                                    .setNegativeButton(R.string.cancel, null)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                double value = Double.valueOf(editText.getText().toString());
                                                                // Index 1 writes the post-breakfast field.
                                                                setData(bloodGlucose, 1, value);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                                    .create();

                                            editDialog.show();
                                            Utilities.setDialogDividerColor(mContext, editDialog, R.color.colorPrimary);

                                            break;
                                        case 1:
                                            // A new confirmation dialog is built for each delete
                                            // request, so nothing is carried over between taps.
                                            final Dialog deleteDialog = new Dialog(mContext, R.style.MyAlertDialogTheme);
                                            Utilities.popUpAlertDialog(deleteDialog,
                                                    mContext.getString(R.string.delete),
                                                    mContext.getString(R.string.delete_blood_glucose),
                                                    mContext.getString(R.string.ok),
                                                    mContext.getString(R.string.cancel),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                            // Clearing passes 0 through the same setData path as
                                                            // an edit, so delete and edit differ only in the
                                                            // value written.
                                                            setData(bloodGlucose, 1, 0);
                                                        }
                                                    },
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                        }
                                                    });
                                            break;
                                    }

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    alertDialog.show();
                    Utilities.setDialogDividerColor(mContext, alertDialog, R.color.colorPrimary);
                }
            });

        }

        // Pre-lunch cell: no threshold check runs here, so the text keeps the layout's style. Its
        // menu actions write index 2.
        if (bloodGlucose.getPreLunch() != 0) {

            viewHolder.mPreLunchTextView.setText(String.valueOf(bloodGlucose.getPreLunch()));
            viewHolder.mPreLunchTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu dialog is built on each tap and not kept, so dismissing it leaves
                    // no state behind.
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                            .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            View view = mLayoutInflater.inflate(R.layout.custom_edit, null, false);
                                            final EditText editText = (EditText) view.findViewById(R.id.edit_view);
                                            editText.setText(String.valueOf(bloodGlucose.getPreLunch()));
                                            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                                            editText.setSelection(editText.getText().length());

                                            // Titled before_lunch so the user sees which of the
                                            // seven readings is being changed.
                                            AlertDialog editDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                                                    .setTitle(R.string.before_lunch)
                                                    .setView(view)
                                                    .setNegativeButton(R.string.cancel, null)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                double value = Double.valueOf(editText.getText().toString());
                                                                // Index 2 maps to setPreLunch. The index has to
                                                                // match the getter used to prefill the field, or the
                                                                // edit would land on a different reading.
                                                                setData(bloodGlucose, 2, value);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                                    .create();

                                            editDialog.show();
                                            Utilities.setDialogDividerColor(mContext, editDialog, R.color.colorPrimary);

                                            break;
                                        case 1:
                                            final Dialog deleteDialog = new Dialog(mContext, R.style.MyAlertDialogTheme);
                                            Utilities.popUpAlertDialog(deleteDialog,
                                                    mContext.getString(R.string.delete),
                                                    mContext.getString(R.string.delete_blood_glucose),
                                                    mContext.getString(R.string.ok),
                                                    mContext.getString(R.string.cancel),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                            // Writes 0 to pre-lunch only; the other six fields
                                                            // are left as they are.
                                                            setData(bloodGlucose, 2, 0);
                                                        }
                                                    },
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                        }
                                                    });
                                            break;
                                    }

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    alertDialog.show();
                    Utilities.setDialogDividerColor(mContext, alertDialog, R.color.colorPrimary);
                }
            });

        }

        // Post-lunch cell: styled by the 6.7 post-meal limit like post-breakfast, and written
        // through index 3.
        if(bloodGlucose.getPostLunch() != 0) {

            if (isExceedPostStandard(bloodGlucose.getPostLunch())) {
                viewHolder.mPostLunchTextView.setTextColor(ContextCompat.getColor(this.mContext, R.color.colorWarning));
                viewHolder.mPostLunchTextView.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.mPostLunchTextView.setTextColor(ContextCompat.getColor(this.mContext, R.color.colorTextBlack));
                viewHolder.mPostLunchTextView.setTypeface(null, Typeface.NORMAL);
            }

            viewHolder.mPostLunchTextView.setText(String.valueOf(bloodGlucose.getPostLunch()));
            viewHolder.mPostLunchTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                            .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            View view = mLayoutInflater.inflate(R.layout.custom_edit, null, false);
                                            final EditText editText = (EditText) view.findViewById(R.id.edit_view);
                                            // Prefilled from getPostLunch, the same value the cell
                                            // displays.
                                            editText.setText(String.valueOf(bloodGlucose.getPostLunch()));
                                            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                                            editText.setSelection(editText.getText().length());

                                            AlertDialog editDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                                                    .setTitle(R.string.after_lunch)
                                                    .setView(view)
                                                    .setNegativeButton(R.string.cancel, null)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                double value = Double.valueOf(editText.getText().toString());
                                                                // Index 3 writes the post-lunch field; when parsing
                                                                // fails this call is skipped entirely.
                                                                setData(bloodGlucose, 3, value);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                                    .create();

                                            editDialog.show();
                                            Utilities.setDialogDividerColor(mContext, editDialog, R.color.colorPrimary);

                                            break;
                                        case 1:
                                            final Dialog deleteDialog = new Dialog(mContext, R.style.MyAlertDialogTheme);
                                            Utilities.popUpAlertDialog(deleteDialog,
                                                    mContext.getString(R.string.delete),
                                                    mContext.getString(R.string.delete_blood_glucose),
                                                    mContext.getString(R.string.ok),
                                                    mContext.getString(R.string.cancel),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                            // Clearing post-lunch on a record that still holds
                                                            // other readings keeps the row and only empties this
                                                            // cell on redraw.
                                                            setData(bloodGlucose, 3, 0);
                                                        }
                                                    },
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                        }
                                                    });
                                            break;
                                    }

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    alertDialog.show();
                    Utilities.setDialogDividerColor(mContext, alertDialog, R.color.colorPrimary);
                }
            });

        }

        // Pre-dinner cell: like pre-lunch it gets no threshold styling. Its actions use index 4.
        if(bloodGlucose.getPreDinner() != 0) {

            // The value is shown as stored, with no colour or weight change.
            viewHolder.mPreDinnerTextView.setText(String.valueOf(bloodGlucose.getPreDinner()));
            viewHolder.mPreDinnerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                            .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            View view = mLayoutInflater.inflate(R.layout.custom_edit, null, false);
                                            final EditText editText = (EditText) view.findViewById(R.id.edit_view);
                                            editText.setText(String.valueOf(bloodGlucose.getPreDinner()));
                                            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                                            editText.setSelection(editText.getText().length());

                                            AlertDialog editDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                                                    .setTitle(R.string.before_dinner)
                                                    .setView(view)
                                                    .setNegativeButton(R.string.cancel, null)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                double value = Double.valueOf(editText.getText().toString());
                                                                // Index 4 maps to setPreDinner in setData.
                                                                setData(bloodGlucose, 4, value);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                                    .create();

                                            editDialog.show();
                                            Utilities.setDialogDividerColor(mContext, editDialog, R.color.colorPrimary);

                                            break;
                                        case 1:
                                            final Dialog deleteDialog = new Dialog(mContext, R.style.MyAlertDialogTheme);
                                            Utilities.popUpAlertDialog(deleteDialog,
                                                    mContext.getString(R.string.delete),
                                                    mContext.getString(R.string.delete_blood_glucose),
                                                    mContext.getString(R.string.ok),
                                                    mContext.getString(R.string.cancel),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                            setData(bloodGlucose, 4, 0);
                                                        }
                                                    },
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                        }
                                                    });
                                            break;
                                    }

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    alertDialog.show();
                    Utilities.setDialogDividerColor(mContext, alertDialog, R.color.colorPrimary);
                }
            });

        }

        // Post-dinner cell: the third cell compared against the 6.7 post-meal limit. Its actions
        // use index 5.
        if(bloodGlucose.getPostDinner() != 0) {

            if (isExceedPostStandard(bloodGlucose.getPostDinner())) {
                viewHolder.mPostDinnerTextView.setTextColor(ContextCompat.getColor(this.mContext, R.color.colorWarning));
                viewHolder.mPostDinnerTextView.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.mPostDinnerTextView.setTextColor(ContextCompat.getColor(this.mContext, R.color.colorTextBlack));
                viewHolder.mPostDinnerTextView.setTypeface(null, Typeface.NORMAL);
            }

            // Shown after the style is chosen; colour and weight depend on the same value that is
            // displayed.
            viewHolder.mPostDinnerTextView.setText(String.valueOf(bloodGlucose.getPostDinner()));
            viewHolder.mPostDinnerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                            .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            View view = mLayoutInflater.inflate(R.layout.custom_edit, null, false);
                                            final EditText editText = (EditText) view.findViewById(R.id.edit_view);
                                            editText.setText(String.valueOf(bloodGlucose.getPostDinner()));
                                            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                                            editText.setSelection(editText.getText().length());

                                            AlertDialog editDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                                                    .setTitle(R.string.after_dinner)
                                                    .setView(view)
                                                    .setNegativeButton(R.string.cancel, null)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                double value = Double.valueOf(editText.getText().toString());
                                                                // Index 5 writes the post-dinner field.
                                                                setData(bloodGlucose, 5, value);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                                    .create();

                                            editDialog.show();
                                            Utilities.setDialogDividerColor(mContext, editDialog, R.color.colorPrimary);

                                            break;
                                        case 1:
                                            final Dialog deleteDialog = new Dialog(mContext, R.style.MyAlertDialogTheme);
                                            Utilities.popUpAlertDialog(deleteDialog,
                                                    mContext.getString(R.string.delete),
                                                    mContext.getString(R.string.delete_blood_glucose),
                                                    mContext.getString(R.string.ok),
                                                    mContext.getString(R.string.cancel),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                            setData(bloodGlucose, 5, 0);
                                                        }
                                                    },
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                        }
                                                    });
                                            break;
                                    }

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    alertDialog.show();
                    Utilities.setDialogDividerColor(mContext, alertDialog, R.color.colorPrimary);
                }
            });

        }

        // Bedtime cell: shown without threshold styling. Its menu writes index 6, the last field
        // setData handles.
        if(bloodGlucose.getBedtime() != 0) {

            viewHolder.mBedtimeTextView.setText(String.valueOf(bloodGlucose.getBedtime()));
            viewHolder.mBedtimeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                            .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            View view = mLayoutInflater.inflate(R.layout.custom_edit, null, false);
                                            final EditText editText = (EditText) view.findViewById(R.id.edit_view);
                                            editText.setText(String.valueOf(bloodGlucose.getBedtime()));
                                            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                                            editText.setSelection(editText.getText().length());

                                            // Titled bedtime; OK parses the text and writes index
                                            // 6, while Cancel discards whatever was typed.
                                            AlertDialog editDialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                                                    .setTitle(R.string.bedtime)
                                                    .setView(view)
                                                    .setNegativeButton(R.string.cancel, null)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                double value = Double.valueOf(editText.getText().toString());
                                                                // Index 6 maps to setBedtime.
                                                                setData(bloodGlucose, 6, value);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                                    .create();

                                            editDialog.show();
                                            Utilities.setDialogDividerColor(mContext, editDialog, R.color.colorPrimary);

                                            break;
                                        case 1:
                                            final Dialog deleteDialog = new Dialog(mContext, R.style.MyAlertDialogTheme);
                                            Utilities.popUpAlertDialog(deleteDialog,
                                                    mContext.getString(R.string.delete),
                                                    mContext.getString(R.string.delete_blood_glucose),
                                                    mContext.getString(R.string.ok),
                                                    mContext.getString(R.string.cancel),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                            // Clearing bedtime on a record whose other readings
                                                            // are all 0 removes both the record and its row.
                                                            setData(bloodGlucose, 6, 0);
                                                        }
                                                    },
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteDialog.dismiss();
                                                        }
                                                    });
                                            break;
                                    }

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    alertDialog.show();
                    Utilities.setDialogDividerColor(mContext, alertDialog, R.color.colorPrimary);
                }
            });

        }

        // Returns the newly inflated row; cells whose reading is 0 keep their default layout
        // content.
        return view;
    }

    /**
     * Groups the eight cells of one row: the date, then the seven readings in the same order as
     * setData's indexes.
     */
    private class ViewHolder {
        private TextView mDateTextView;
        private TextView mPreBreakfastTextView;
        private TextView mPostBreakfastTextView;
        private TextView mPreLunchTextView;
        private TextView mPostLunchTextView;
        private TextView mPreDinnerTextView;
        private TextView mPostDinnerTextView;
        private TextView mBedtimeTextView;
    }

    /**
     * Uses the medium date style of the default locale, so only the day, month and year of the
     * calendar's time are shown, worded in the device language. A new DateFormat is obtained on
     * each call.
     */
    private String formatDate(Calendar calendar) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(calendar.getTime());
    }

    // index: 0 pre-breakfast, 1 post-breakfast, 2 pre-lunch, 3 post-lunch, 4 pre-dinner, 5 post-dinner, 6 bedtime
    private void setData(BloodGlucose bloodGlucose, int index, double value) {
        // Writes value into the field picked by index, following the mapping in the comment above.
        // An index outside 0 to 6 changes no field but still runs the checks below. Callers pass 0
        // to clear a reading and a parsed number to set one.
        switch (index) {
            case 0:
                bloodGlucose.setPreBreakfast(value);
                break;
            case 1:
                bloodGlucose.setPostBreakfast(value);
                break;
            case 2:
                bloodGlucose.setPreLunch(value);
                break;
            case 3:
                bloodGlucose.setPostLunch(value);
                break;
            case 4:
                bloodGlucose.setPreDinner(value);
                break;
            case 5:
                bloodGlucose.setPostDinner(value);
                break;
            case 6:
                bloodGlucose.setBedtime(value);
                break;
        }

        // All seven readings are read back after the write, so the emptiness check sees the new
        // value.
        double preBreakfast = bloodGlucose.getPreBreakfast();
        double postBreakfast = bloodGlucose.getPostBreakfast();
        double preLunch = bloodGlucose.getPreLunch();
        double postLunch = bloodGlucose.getPostLunch();
        double preDinner = bloodGlucose.getPreDinner();
        double postDinner = bloodGlucose.getPostDinner();
        double bedtime = bloodGlucose.getBedtime();

        // A record counts as empty only when every reading is exactly 0. Example: a record holding
        // pre-breakfast 4.8 and nothing else is removed once that reading is cleared, while one
        // that also holds bedtime 6.0 is kept and updated.
        if (preBreakfast == 0 && postBreakfast == 0 && preLunch == 0 && postLunch == 0 && preDinner == 0 && postDinner == 0 && bedtime == 0) {
            // Removed from the shared list before deleteData, so the row is gone when the adapter
            // redraws.
            this.mBloodGlucoses.remove(bloodGlucose);
            deleteData(bloodGlucose);
        } else {
            // At least one reading remains, so the record is kept and passed on as an update.
            updateData(bloodGlucose);
        }
        // Redraws the rows from the changed list. Because getView builds each row afresh, new
        // values and styles appear after this call.
        notifyDataSetChanged();
    }

    private void updateData(BloodGlucose bloodGlucose) {
        // Hands the changed record to Utilities.handleBloodGlucose with UPDATE, then posts a
        // HandleBloodGlucoseEvent carrying the same operation and record on the default EventBus
        // for subscribers elsewhere. The handler call comes first and the event follows it.
        Utilities.handleBloodGlucose(mContext, Enum.Operation.UPDATE, bloodGlucose);
        EventBus.getDefault().post(new HandleBloodGlucoseEvent(Enum.Operation.UPDATE, bloodGlucose));
    }

    private void deleteData(BloodGlucose bloodGlucose) {
        // Same sequence as updateData but with DELETE: Utilities.handleBloodGlucose first, then
        // the matching event.
        Utilities.handleBloodGlucose(mContext, Enum.Operation.DELETE, bloodGlucose);
        EventBus.getDefault().post(new HandleBloodGlucoseEvent(Enum.Operation.DELETE, bloodGlucose));
    }

    private boolean isExceedPostStandard(double value) {
        // Strictly greater: 6.7 is not flagged, but 6.71 is. Used for the post-breakfast,
        // post-lunch and post-dinner cells.
        return value > 6.7;
    }

    private boolean isExceedPreStandard(double value) {
        // Strictly greater than 5.1, so 5.1 itself is not flagged. Used for the pre-breakfast cell
        // and no other.
        return value > 5.1;
    }

}
