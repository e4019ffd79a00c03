/*
 * Collects, checks and saves one new blood pressure reading. A single BloodPressure instance,
 * starting at 0/0 with the current minute, is shared by two BloodPressureDetailAdapter lists, and
 * the date list's picker chain writes the chosen moment back into its calendar. updateAddButton
 * tracks whether the systolic (type 0) and diastolic (type 1) input is non-blank, and the add menu
 * item is enabled only when both are. Pressing add runs a fixed series of checks in which the
 * first match shows a dialog and stops; every path ending in a success dialog's OK inserts the
 * reading, stores its new id, posts a HandleBloodPressureEvent and leaves the screen.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.pressure;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.BloodPressure;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.events.HandleBloodPressureEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.BloodPressureDetailAdapter;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class AddBloodPressureActivity extends AppCompatActivity
{
    protected MyApplication myApplication;

    private Toolbar mToolbar;

    /**
     * The one reading this screen builds. Both adapters are given this same instance, and the add
     * checks, the duplicate query and the insert all read from it.
     */
    private BloodPressure mBloodPressure;
    private BloodPressureDetailAdapter mDataAdapter;
    private BloodPressureDetailAdapter mDateAdapter;

    private ListView mDataListView;
    private ListView mDateListView;

    // Utility
    private boolean mIsSystolicEnable;
    /**
     * Set by updateAddButton, these flags record whether the systolic and diastolic inputs
     * currently hold non-blank text; onPrepareOptionsMenu enables the add item only when both are
     * true.
     */
    private boolean mIsDiastolicEnable;

    /**
     * Accepted range in the add checks: a systolic value outside 60..250 or a diastolic value
     * outside 30..150 shows the data error dialog and nothing is saved. The bounds are inclusive,
     * so 60/30 and 250/150 pass this check.
     */
    private final int MIN_SYSTOLIC = 60;
    private final int MAX_SYSTOLIC = 250;
    private final int MIN_DIASTOLIC = 30;
    private final int MAX_DIASTOLIC = 150;

    /**
     * Warning thresholds, tested only after the range check passes: systolic below 90 or diastolic
     * below 40 gives the low warning, and systolic above 140 or diastolic above 100 gives the high
     * warning. Both warnings let the user confirm and save anyway.
     */
    private final int LOW_SYSTOLIC = 90;
    private final int LOW_DIASTOLIC = 40;
    private final int HIGH_SYSTOLIC = 140;
    private final int HIGH_DIASTOLIC = 100;

    /**
     * Picker state for the chosen moment. mMonthOfYear is zero-based like Calendar.MONTH and
     * DatePickerDialog, so January is 0. The date listener fills the first three fields, the time
     * listener the last two, and updateDateAndTime copies all five into the model's calendar.
     */
    private int mYear;
    private int mMonthOfYear;
    private int mDayOfMonth;
    private int mHourOfDay;
    private int mMinute;

    // Navigation that come from home activity
    private boolean mIsHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_blood_pressure);

        myApplication = (MyApplication) getApplication();

        if (getIntent() != null) {
            // Defaults to false when the extra is absent, which makes a successful save return
            // with onBackPressed instead of opening BloodPressureActivity.
            mIsHome = getIntent().getBooleanExtra("is_home", false);
        }

        // Init.
        mIsSystolicEnable = false;
        // Both inputs start out empty, so the add item stays disabled until updateAddButton has
        // seen text for each of them.
        mIsDiastolicEnable = false;

        // Initial date and time.
        final Calendar calendar = Calendar.getInstance();
        // Zeroing seconds and milliseconds puts the stored time on a whole minute. checkIsExist
        // compares getTimeInMillis exactly, so two readings entered for the same minute match.
        // updateDateAndTime never touches these two fields, so they stay zero after the user picks
        // a new time.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Data model class.
        mBloodPressure = new BloodPressure(0, 0, calendar);
        // These fields seed the date picker and are written back to the calendar by
        // updateDateAndTime.
        mYear = calendar.get(Calendar.YEAR);
        mMonthOfYear = calendar.get(Calendar.MONTH);
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        // Config. layout.
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar has just installed
        // the toolbar. The up button, drawn as a close icon, arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.new_blood_pressure));

        mDataListView = findViewById(R.id.data_list_view);
        mDateListView = findViewById(R.id.date_list_view);

        // Data list.
        mDataAdapter = new BloodPressureDetailAdapter(this, 0, mBloodPressure, true);
        // Both adapters wrap the same mBloodPressure. The second argument, 0 here and 1 for the
        // date list, tells the two lists apart.
        mDataListView.setAdapter(mDataAdapter);

        // Date list.
        mDateAdapter = new BloodPressureDetailAdapter(this, 1, mBloodPressure, true);
        mDateListView.setAdapter(mDateAdapter);
        // Tapping any row of the date list opens a date picker seeded from mYear, mMonthOfYear and
        // mDayOfMonth. Choosing a date then opens a time picker, and the model's calendar changes
        // only once a time is set. A cancelled time picker still leaves the picked date in those
        // three fields, so the next date picker opens on that date.
        mDateListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Launch date picker.
                DatePickerDialog datePicker = new DatePickerDialog(AddBloodPressureActivity.this,
                        R.style.MyDialogTheme,
                        new DatePickerDialog.OnDateSetListener()
                        {
                            @Override
                            public void onDateSet(DatePicker view, int selectedYear,
                                                  int selectedMonth, int selectedDay)
                            {
                                // The chosen date is stored and the time picker opened only while
                                // the date picker's view is on screen; a callback that arrives
                                // when it is not shown is ignored.
                                if (view.isShown())
                                {
                                    mYear = selectedYear;
                                    mMonthOfYear = selectedMonth;
                                    mDayOfMonth = selectedDay;

                                    // Launch time picker.
                                    boolean is24HourMode = true;
                                    // The time picker always uses 24-hour mode and is given no
                                    // starting hour or minute, so mHourOfDay and mMinute do not
                                    // preselect its time.
                                    TimePickerDialog timePickerDialog =
                                            TimePickerDialog.newInstance(
                                                    new TimePickerDialog.OnTimeSetListener()
                                                    {
                                                        @Override
                                                        public void onTimeSet(TimePickerDialog view,
                                                                              int hourOfDay, int minute, int second)
                                                        {
                                                            // The seconds value from the picker is ignored, so
                                                            // the calendar keeps the zero seconds set in
                                                            // onCreate.
                                                            mHourOfDay = hourOfDay;
                                                            mMinute = minute;

                                                            // Update date and time.
                                                            updateDateAndTime();
                                                        }
                                                    }, is24HourMode);

                                    // The button labels come from the string resources, and the
                                    // accent uses colorPrimary, the same color applied to the date
                                    // picker's divider.
                                    timePickerDialog.setCancelText((getString(R.string.cancel)));
                                    timePickerDialog.setOkText(getString(R.string.ok));
                                    timePickerDialog.setAccentColor(
                                            ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

                                    // The library picker is a fragment, shown here through the
                                    // framework fragment manager with no tag.
                                    timePickerDialog.show(getFragmentManager(), null);
                                }
                            }
                        }, mYear, mMonthOfYear, mDayOfMonth);

                // Handle button value and click event.
                datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), datePicker);
                // DatePickerDialog is its own click listener. The positive button passes the
                // chosen date to the OnDateSetListener above, and the negative button closes the
                // dialog without calling it.
                datePicker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), datePicker);

                // Show the picker.
                datePicker.show();

                // Set color of separator.
                Utilities.setDatePickerDialogDividerColor(AddBloodPressureActivity.this, datePicker, R.color.colorPrimary);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language stored in MyApplication before the activity
        // uses it, so every getString on this screen, including the dialog and picker texts,
        // resolves in that language. MyApplication.getInstance() must already be set when this
        // runs.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_blood_pressure, menu);
        // Returning true displays the inflated menu.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Enable add menu if systolic and diastolic are already filled.
        boolean addEnable = (mIsSystolicEnable && mIsDiastolicEnable);
        // Treats the add action as the first item of menu_add_blood_pressure, so reordering that
        // menu resource changes which item gets enabled. This runs again after each
        // invalidateOptionsMenu from updateAddButton.
        menu.getItem(0).setEnabled(addEnable);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection.
        switch (item.getItemId())
        {
            // The close icon behaves like the back key, and the unsaved reading is dropped.
            case android.R.id.home:
                onBackPressed();
                break;
            // Checks run in this order, and the first match shows its dialog and breaks out of the
            // switch: diastolic above systolic, out of range, low, high, then an existing reading
            // at the same minute. With 50/200 the ordering error is shown, not the range error.
            // With 120/80 at a new minute every check passes and the plain success dialog appears.
            // Nothing is saved until a success dialog's OK is pressed.
            case R.id.action_add:
                // --- Check data ---
                // Diastolic should be lower than systolic.
                if (mBloodPressure.getSystolic() < mBloodPressure.getDiastolic())
                {
                    // For example, 110/120 fails here, while equal values such as 100/100 pass
                    // this check. The single OK button only dismisses, leaving the form open for
                    // editing.
                    final Dialog warningDialog = new Dialog(AddBloodPressureActivity.this, R.style.MyAlertDialogTheme);
                    Utilities.popUpAlertDialog(
                            warningDialog,
                            getString(R.string.error),
                            getString(R.string.systolic_lower_than_diastolic),
                            getString(R.string.ok),
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    warningDialog.dismiss();
                                }
                            });
                    break;
                }

                // There is an error with the data.
                if (mBloodPressure.getSystolic() < MIN_SYSTOLIC ||
                        mBloodPressure.getSystolic() > MAX_SYSTOLIC ||
                        mBloodPressure.getDiastolic() < MIN_DIASTOLIC ||
                        mBloodPressure.getDiastolic() > MAX_DIASTOLIC)
                {
                    // Popup alert: hint that there is an error with put-in data.
                    final Dialog warningDialog = new Dialog(AddBloodPressureActivity.this, R.style.MyAlertDialogTheme);
                    // For example, 55/40 stops here as a data error even though 55 is also below
                    // the low threshold, because the range check runs first. Nothing is saved.
                    Utilities.popUpAlertDialog(
                            warningDialog,
                            getString(R.string.pay_attention),
                            getString(R.string.error_blood_pressure),
                            getString(R.string.ok),
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    warningDialog.dismiss();
                                }
                            });
                    break;
                }

                // There is a low blood pressure.
                if (mBloodPressure.getSystolic() < LOW_SYSTOLIC ||
                        mBloodPressure.getDiastolic() < LOW_DIASTOLIC)
                {
                    // Popup alert: hint that there is a low blood pressure.
                    final Dialog warningDialog = new Dialog(AddBloodPressureActivity.this, R.style.MyAlertDialogTheme);
                    // For example, 85/60 or 120/35 reaches this warning. The confirm button leads
                    // to the success dialog and the save, while cancel-and-recheck only dismisses.
                    // Confirming goes straight to the save path, so the high and duplicate checks
                    // below are not run for this reading.
                    Utilities.popUpAlertDialog(
                            warningDialog,
                            getString(R.string.pay_attention),
                            getString(R.string.waring_low_blood_pressure),
                            getString(R.string.confirm),
                            getString(R.string.cancel_and_recheck),
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // The warning is dismissed first and a separate success dialog
                                    // is built; the insert waits for that dialog's OK.
                                    warningDialog.dismiss();
                                    // Popup alert: hint that inserted data successfully.
                                    final Dialog successDialog = new Dialog(AddBloodPressureActivity.this, R.style.MyAlertDialogTheme);

                                    Utilities.popUpAlertDialog(
                                            successDialog,
                                            getString(R.string.successful),
                                            getString(R.string.data_been_added),
                                            getString(R.string.ok),
                                            new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    // Close popup of inserted new Blood Pressure.
                                                    successDialog.dismiss();

                                                    // handleBloodPressure with INSERT returns an id,
                                                    // which is stored on the model before the event is
                                                    // posted, so subscribers receive the reading with
                                                    // its new id.
                                                    long lastId = Utilities.handleBloodPressure(getApplicationContext(), Enum.Operation.INSERT, mBloodPressure);
                                                    mBloodPressure.setId(lastId);

                                                    EventBus.getDefault().post(new HandleBloodPressureEvent(Enum.Operation.INSERT, mBloodPressure));

                                                    // When opened from home, BloodPressureActivity is
                                                    // started and this screen finished so that back does
                                                    // not return to the form; otherwise onBackPressed
                                                    // returns to the screen that opened it.
                                                    if (mIsHome) {
                                                        Intent intent = new Intent(AddBloodPressureActivity.this, BloodPressureActivity.class);
                                                        startActivity(intent);

                                                        finish();
                                                    } else {
                                                        onBackPressed();
                                                    }
                                                }
                                            });
                                }
                            },
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Dismisses only; the entered values stay in the form.
                                    warningDialog.dismiss();
                                }
                            });
                    break;
                }

                // There is a high blood pressure.
                if (mBloodPressure.getSystolic() > HIGH_SYSTOLIC ||
                        mBloodPressure.getDiastolic() > HIGH_DIASTOLIC)
                {
                    // Popup alert: hint that there is high blood pressure.
                    final Dialog warningDialog = new Dialog(AddBloodPressureActivity.this, R.style.MyAlertDialogTheme);
                    // For example, 150/90 or 130/105 reaches this warning, which works like the
                    // low one. Confirm saves through the success dialog without reaching the
                    // duplicate check, and cancel-and-recheck only dismisses.
                    Utilities.popUpAlertDialog(
                            warningDialog,
                            getString(R.string.pay_attention),
                            getString(R.string.waring_high_blood_pressure),
                            getString(R.string.confirm),
                            getString(R.string.cancel_and_recheck),
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    warningDialog.dismiss();
                                    // Popup alert: hint that inserted data successfully.
                                    final Dialog successDialog = new Dialog(AddBloodPressureActivity.this, R.style.MyAlertDialogTheme);

                                    Utilities.popUpAlertDialog(
                                            successDialog,
                                            getString(R.string.successful),
                                            getString(R.string.data_been_added),
                                            getString(R.string.ok),
                                            new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    // Close popup of inserted new Blood Pressure.
                                                    successDialog.dismiss();

                                                    // Same insert, id update, event and navigation as in
                                                    // the low-pressure branch.
                                                    long lastId = Utilities.handleBloodPressure(getApplicationContext(), Enum.Operation.INSERT, mBloodPressure);
                                                    mBloodPressure.setId(lastId);

                                                    EventBus.getDefault().post(new HandleBloodPressureEvent(Enum.Operation.INSERT, mBloodPressure));

                                                    if (mIsHome) {
                                                        Intent intent = new Intent(AddBloodPressureActivity.this, BloodPressureActivity.class);
                                                        startActivity(intent);

                                                        finish();
                                                    } else {
                                                        onBackPressed();
                                                    }
                                                }
                                            });
                                }
                            },
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    warningDialog.dismiss();
                                }
                            });
                    break;
                }

                // Duplicate.
                if (checkIsExist(mBloodPressure))
                {
                    // Popup alert: hint that there is already a exist data has the same date and time.
                    final Dialog warningDialog = new Dialog(AddBloodPressureActivity.this, R.style.MyAlertDialogTheme);
                    // Reached only by readings that passed every value check. The first button
                    // dismisses this warning and opens the success dialog whose OK inserts the
                    // reading. The second button only dismisses, so the time or the values can be
                    // changed.
                    Utilities.popUpAlertDialog(
                            warningDialog,
                            getString(R.string.error),
                            getString(R.string.data_already_exists),
                            getString(R.string.replace),
                            getString(R.string.cancel_and_edit),
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    warningDialog.dismiss();
                                    // Popup alert: hint that inserted data successfully.
                                    final Dialog successDialog = new Dialog(AddBloodPressureActivity.this, R.style.MyAlertDialogTheme);

                                    Utilities.popUpAlertDialog(
                                            successDialog,
                                            getString(R.string.successful),
                                            getString(R.string.data_been_added),
                                            getString(R.string.ok),
                                            new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    // Close popup of inserted new Blood Pressure.
                                                    successDialog.dismiss();

                                                    // Same insert, id update, event and navigation
                                                    // sequence as in the warning branches above.
                                                    long lastId = Utilities.handleBloodPressure(getApplicationContext(), Enum.Operation.INSERT, mBloodPressure);
                                                    mBloodPressure.setId(lastId);

                                                    EventBus.getDefault().post(new HandleBloodPressureEvent(Enum.Operation.INSERT, mBloodPressure));

                                                    if (mIsHome) {
                                                        Intent intent = new Intent(AddBloodPressureActivity.this, BloodPressureActivity.class);
                                                        startActivity(intent);

                                                        finish();
                                                    } else {
                                                        onBackPressed();
                                                    }
                                                }
                                            });
                                }
                            },
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    warningDialog.dismiss();
                                }
                            });
                    break;
                }

                // Popup alert: hint that inserted data successfully.
                final Dialog successDialog = new Dialog(AddBloodPressureActivity.this, R.style.MyAlertDialogTheme);

                // No check matched, for example 120/80 at a minute with no stored reading. The
                // insert runs once the user presses OK.
                Utilities.popUpAlertDialog(
                        successDialog,
                        getString(R.string.successful),
                        getString(R.string.data_been_added),
                        getString(R.string.ok),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Close popup of inserted new Blood Pressure.
                                successDialog.dismiss();

                                long lastId = Utilities.handleBloodPressure(getApplicationContext(), Enum.Operation.INSERT, mBloodPressure);
                                mBloodPressure.setId(lastId);

                                EventBus.getDefault().post(new HandleBloodPressureEvent(Enum.Operation.INSERT, mBloodPressure));

                                if (mIsHome) {
                                    Intent intent = new Intent(AddBloodPressureActivity.this, BloodPressureActivity.class);
                                    startActivity(intent);

                                    finish();
                                } else {
                                    onBackPressed();
                                }
                            }
                        });
                break;
        }

        // Every branch ends here and hands the item to the superclass. The add action's real work
        // happens later in the dialog callbacks, after this method has returned.
        return super.onOptionsItemSelected(item);
    }

    public void updateAddButton(CharSequence s, int listType)
    {
        // A null sequence is treated like empty text, and whitespace-only text also counts as
        // empty after trim, so "  " disables the add item.
        String str = (s == null) ? null : s.toString();

        // Enable add button if data were put in.
        if (str == null || str.trim().length() == 0)
        {
            // listType 0 is the systolic input and 1 the diastolic. Any other value changes
            // neither flag, yet the menu is still invalidated below.
            switch (listType)
            {
                case 0:
                    mIsSystolicEnable = false;
                    break;
                case 1:
                    mIsDiastolicEnable = false;
                    break;
            }
        }
        else
        {
            switch (listType)
            {
                case 0:
                    mIsSystolicEnable = true;
                    break;
                case 1:
                    mIsDiastolicEnable = true;
                    break;
            }
        }

        // You should invalidate the Activity's options menu whenever you want to change the visibility of items.
        invalidateOptionsMenu();
    }

    private void updateDateAndTime()
    {
        // Calendar.set with five fields replaces year, month, day, hour and minute but keeps the
        // zeroed seconds and milliseconds, so the stored time stays on a whole minute. For
        // example, hour 14 and minute 30 give 14:30:00.000 on the picked day.
        mBloodPressure.getCalendar().set(mYear, mMonthOfYear, mDayOfMonth, mHourOfDay, mMinute);

        // Refreshes the date list so it redraws from the updated calendar.
        mDateAdapter.notifyDataSetChanged();
    }

    private boolean checkIsExist(BloodPressure bloodPressure)
    {
        // DB.
        SQLiteDatabase db = openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);

        // Get all data whose date is same as put-in date.
        String sql = "SELECT * FROM blood_pressures WHERE calendar = ?";
        // The timestamp is bound through the placeholder as the decimal string of getTimeInMillis,
        // so a row matches only if its calendar column holds the same millisecond value. Because
        // seconds are zeroed, a reading saved from this screen for the same minute matches.
        String[] selectionArgs = new String[
                ] {
                        String.valueOf(bloodPressure.getCalendar().getTimeInMillis())
                };

        // Init. cursor.
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        // No data matched. The cursor and the database are closed before either answer.
        boolean isExist = cursor.moveToNext();
        // moveToNext returns true when the query yields at least one row, so isExist means at
        // least one stored reading shares this timestamp; the row contents are never read.
        cursor.close();
        db.close();
        if (!isExist)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

}
