/*
 * Shows one blood pressure record, received in the intent under "blood_pressure", in two lists
 * (values and date) and lets the user change its date and time through a date picker followed by a
 * time picker. The save action runs the reading through a fixed chain of checks: an error, then a
 * hard range, then low or high warnings that ask for confirmation, then a duplicate-time check.
 * Each save path writes through Utilities.handleBloodPressure, posts a matching
 * HandleBloodPressureEvent on the default EventBus and closes the screen. Two flags, set by
 * updateSaveButton, decide whether the first menu item is enabled.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.pressure;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.BloodPressure;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.events.HandleBloodPressureEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.BloodPressureDetailAdapter;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class BloodPressureDetailActivity extends AppCompatActivity {

    protected MyApplication myApplication;

    /**
     * Each flag is false while its input text is null or blank. Both start true in onCreate and
     * are combined in onPrepareOptionsMenu.
     */
    private boolean mIsDiastolicEnable;
    private boolean mIsSystolicEnable;

    /**
     * Hard limits, inclusive at both ends. A reading outside them shows an error and is never
     * saved, so 60/30 passes but 59/30 does not.
     */
    private final int MIN_SYSTOLIC = 60;
    private final int MAX_SYSTOLIC = 250;
    private final int MIN_DIASTOLIC = 30;
    private final int MAX_DIASTOLIC = 150;


    /**
     * Warning thresholds, compared strictly. Systolic 90 is not low and 140 is not high, but 89 or
     * 141 triggers the matching warning.
     */
    private final int LOW_SYSTOLIC = 90;
    private final int LOW_DIASTOLIC = 40;
    private final int HIGH_SYSTOLIC = 140;
    private final int HIGH_DIASTOLIC = 100;

    /**
     * The record being edited. The date adapter was given this same object, so changes made to its
     * calendar show up after notifyDataSetChanged.
     */
    private BloodPressure mBloodPressure;

    private Toolbar mToolbar;
    private ListView mDataListView;

    private BloodPressureDetailAdapter mDataAdapter;

    private ListView mDateListView;
    private BloodPressureDetailAdapter mDateAdapter;
    /**
     * Pending picker values, seeded from the record's calendar in onCreate. Month is zero-based,
     * as in Calendar and DatePickerDialog, so March is 2.
     */
    private int mYear;
    private int mMonthOfYear;
    private int mDayOfMonth;
    private int mHourOfDay;
    private int mMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_detail);

        this.myApplication = (MyApplication) this.getApplication();
        mIsSystolicEnable = true;
        mIsDiastolicEnable = true;

        if (this.getIntent() != null) {
            mBloodPressure = (BloodPressure) this.getIntent().getSerializableExtra("blood_pressure");
        }

        // mBloodPressure must be set by this point, because the picker fields are read from its
        // calendar straight away.
        Calendar calendar = mBloodPressure.getCalendar();
        mYear = calendar.get(Calendar.YEAR);
        mMonthOfYear = calendar.get(Calendar.MONTH);
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.blood_pressure_detail));

        mDataListView = findViewById(R.id.data_list_view);
        mDateListView = findViewById(R.id.date_list_view);
        // Both adapters wrap the same record; the second argument selects which list is built, 0
        // for the data list and 1 for the date list.
        mDataAdapter = new BloodPressureDetailAdapter(this, 0, mBloodPressure, false);
        mDataListView.setAdapter(mDataAdapter);

        mDateAdapter = new BloodPressureDetailAdapter(this, 1, mBloodPressure, false);
        mDateListView.setAdapter(mDateAdapter);

        // Any row in the date list opens the date picker, which is seeded with the current pending
        // values.
        mDateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final DatePickerDialog dialog = new DatePickerDialog(BloodPressureDetailActivity.this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Only a picker that is still shown moves on to the time step, so the date
                        // fields change and the time picker opens only from a visible date picker.
                        if (view.isShown()) {
                            mYear = year;
                            mMonthOfYear = monthOfYear;
                            mDayOfMonth = dayOfMonth;

                            // The last argument true opens the time picker in 24-hour mode. Only a
                            // time set here calls updateDateAndTime, so cancelling the time step
                            // leaves the record's calendar unchanged, although the new date stays
                            // in the pending fields.
                            final TimePickerDialog dialog = new TimePickerDialog(BloodPressureDetailActivity.this, R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                    mHourOfDay = hour;
                                    mMinute = minute;

                                    updateDateAndTime();
                                }
                            }, mHourOfDay, mMinute, true);
                            // The dialog itself is passed as the button listener, so the
                            // relabelled buttons keep its own handling and the positive button
                            // still fires the set callback.
                            dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), dialog);
                            dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.ok), dialog);
                            dialog.show();
                            // Runs after show() so the dialog's views have been built when the
                            // divider colour is applied.
                            Utilities.setDatePickerDialogDividerColor(BloodPressureDetailActivity.this, dialog, R.color.colorPrimary);
                        }
                    }
                }, mYear, mMonthOfYear, mDayOfMonth);
                dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), dialog);
                dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.ok), dialog);
                dialog.show();
                Utilities.setDatePickerDialogDividerColor(BloodPressureDetailActivity.this, dialog, R.color.colorPrimary);

            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the app's chosen language before the activity resolves
        // any resources, so strings load in that language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_blood_pressure, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-evaluated each time invalidateOptionsMenu is called. The first item is enabled only
        // when neither value is blank.
        menu.getItem(0).setEnabled(mIsSystolicEnable && mIsDiastolicEnable);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_save) {
            // The branches are tested in order and only the first match runs. 85/60 hits the low
            // warning, 150/90 the high warning, and 120/80 reaches the duplicate check.
            if (mBloodPressure.getSystolic() < mBloodPressure.getDiastolic()) {
                final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
                Utilities.popUpAlertDialog(dialog
                        , getString(R.string.error)
                        , getString(R.string.systolic_lower_than_diastolic)
                        , getString(R.string.ok)
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            } else if (mBloodPressure.getSystolic() < MIN_SYSTOLIC
                    || mBloodPressure.getSystolic() > MAX_SYSTOLIC
                    || mBloodPressure.getDiastolic() < MIN_DIASTOLIC
                    || mBloodPressure.getDiastolic() > MAX_DIASTOLIC
                    ) {

                final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
                Utilities.popUpAlertDialog(dialog
                        , getString(R.string.pay_attention)
                        , getString(R.string.error_blood_pressure)
                        , getString(R.string.ok)
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            } else if (mBloodPressure.getSystolic() < LOW_SYSTOLIC
                    || mBloodPressure.getDiastolic() < LOW_DIASTOLIC) {

                final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
                Utilities.popUpAlertDialog(dialog
                        , getString(R.string.pay_attention)
                        , getString(R.string.waring_low_blood_pressure)
                        , getString(R.string.confirm)
                        , getString(R.string.cancel_and_recheck)
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // The database write happens before the event is posted, and the
                                // screen closes last.
                                Utilities.handleBloodPressure(getApplicationContext(), Enum.Operation.UPDATE, mBloodPressure);
                                EventBus.getDefault().post(new HandleBloodPressureEvent(Enum.Operation.UPDATE, mBloodPressure));
                                onBackPressed();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

            } else if (mBloodPressure.getSystolic() > HIGH_SYSTOLIC
                    || mBloodPressure.getDiastolic() > HIGH_DIASTOLIC) {
                final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
                Utilities.popUpAlertDialog(dialog
                        , getString(R.string.pay_attention)
                        , getString(R.string.waring_high_blood_pressure)
                        , getString(R.string.confirm)
                        , getString(R.string.cancel_and_recheck)
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                Utilities.handleBloodPressure(getApplicationContext(), Enum.Operation.UPDATE, mBloodPressure);
                                EventBus.getDefault().post(new HandleBloodPressureEvent(Enum.Operation.UPDATE, mBloodPressure));
                                onBackPressed();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            } else {
                // A record counts as a duplicate when another row has the same calendar
                // millisecond value.
                if (checkIsExist(mBloodPressure)) {
                    final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
                    Utilities.popUpAlertDialog(dialog
                            , getString(R.string.error)
                            , getString(R.string.data_already_exists)
                            , getString(R.string.replace)
                            , getString(R.string.cancel_and_edit)
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                    // Replace deletes the edited record and inserts it again. The
                                    // id returned by the insert is stored on the object before
                                    // listeners get the INSERT, so they see the new id.
                                    Utilities.handleBloodPressure(getApplicationContext(), Enum.Operation.DELETE, mBloodPressure);
                                    EventBus.getDefault().post(new HandleBloodPressureEvent(Enum.Operation.DELETE, mBloodPressure));

                                    long id = Utilities.handleBloodPressure(getApplicationContext(), Enum.Operation.INSERT, mBloodPressure);
                                    mBloodPressure.setId(id);
                                    EventBus.getDefault().post(new HandleBloodPressureEvent(Enum.Operation.INSERT, mBloodPressure));

                                    onBackPressed();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                } else {
                    // No conflict, so the record is updated in place under its existing id.
                    Utilities.handleBloodPressure(getApplicationContext(), Enum.Operation.UPDATE, mBloodPressure);
                    EventBus.getDefault().post(new HandleBloodPressureEvent(Enum.Operation.UPDATE, mBloodPressure));
                    onBackPressed();

                }
            }
        }

        // The superclass result is returned even after a branch above has handled the item.
        return super.onOptionsItemSelected(item);
    }


    // type 0 is systolic, type 1 is diastolic
    public void updateSaveButton(CharSequence charSequence, int type) {
        String string = null;
        if (charSequence != null) {
            string = charSequence.toString();
        }

        if (string == null || string.trim().length() == 0) {
            switch (type) {
                case 1:
                    mIsDiastolicEnable = false;
                    break;
                case 0:
                    mIsSystolicEnable = false;
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    mIsDiastolicEnable = true;
                    break;
                case 0:
                    mIsSystolicEnable = true;
                    break;
            }
        }

        // Makes the framework run onPrepareOptionsMenu again, so the enabled state of the first
        // item follows the flags.
        invalidateOptionsMenu();
    }

    private void updateDateAndTime() {
        // The record's calendar is changed in place. The five-argument set leaves seconds and
        // milliseconds at their earlier values, and checkIsExist compares that exact millisecond
        // count.
        mBloodPressure.getCalendar().set(mYear, mMonthOfYear, mDayOfMonth, mHourOfDay, mMinute);
        mDateAdapter.notifyDataSetChanged();
    }


    // Whether another record already has the same date and time
    private boolean checkIsExist(BloodPressure bloodPressure) {
        // Excluding the record's own id means saving an unchanged time is not reported as a
        // conflict. If record 5 and record 7 share time T, checking record 5 finds row 7 and
        // returns true.
        String sql = "SELECT * FROM blood_pressures WHERE id <> ? AND calendar = ?";
        // Opens the app's database by name for each check, rather than holding a shared
        // connection.
        SQLiteDatabase db = openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery(sql, new String[] {
                String.valueOf(bloodPressure.getId()),
                String.valueOf(bloodPressure.getCalendar().getTimeInMillis())
        });

        // Any returned row counts as an existing record. The cursor and the database are closed
        // before either answer.
        boolean isExist = cursor.moveToNext();
        cursor.close();
        db.close();
        if (isExist) {
            return true;
        }

        return false;
    }
}
