/*
 * Screen for recording one blood glucose reading: onCreate builds a reading dated today at
 * midnight with value 0.0 and period 0, and shows it through two BloodGlucoseDetailAdapter lists
 * that share that one object, so edits made through either list or the dialogs land in the same
 * reading. Tapping the date row or the period row opens a picker that writes straight into the
 * reading and refreshes the date list. The add menu item stays disabled until updateAddButton sees
 * non-blank text. Pressing it checks the value against the warning bounds, then against a same-day
 * row in blood_glucoses, and then, after a dialog, inserts the reading, posts a
 * HandleBloodGlucoseEvent and leaves the screen.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.glucose;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.BloodGlucose;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.events.HandleBloodGlucoseEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.BloodGlucoseDetailAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class AddBloodGlucoseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; nothing else in this class reads it.
     */
    protected MyApplication myApplication;

    private Toolbar mToolbar;
    /**
     * The data list shows the value row (adapter mode 0); the date list shows the date row at
     * position 0 and the period row at position 1, matching the click switch in onCreate.
     */
    private ListView mDataListView, mDateListView;

    private BloodGlucoseDetailAdapter mDataAdapter;
    private BloodGlucoseDetailAdapter mDateAdapter;

    /**
     * The single reading being built; both adapters, both pickers and the save path all read or
     * change this same instance.
     */
    private BloodGlucose mBloodGlucose;
    /**
     * Period labels from R.array.period_list_values; an index into this list is what gets stored
     * as the reading's period.
     */
    private ArrayList<String> mPeriod;

    /**
     * Date last chosen in the picker, kept apart so the picker reopens on it; the month is
     * zero-based, as Calendar and DatePicker use it.
     */
    private int mYear;
    private int mMonthOfYear;
    private int mDayOfMonth;

    /**
     * True when the intent carried is_home; after a save it opens BloodGlucoseActivity instead of
     * just going back.
     */
    private boolean mIsHome;
    /**
     * Enabled state of the add menu item, applied in onPrepareOptionsMenu; starts false, so a new
     * screen cannot save until a value is typed.
     */
    private boolean mIsEnable;

    /**
     * Warning bounds compared strictly: 4.0 and 13.3 pass with no warning, while 3.9 or 13.4 bring
     * up the low or high warning.
     */
    private final double LOW_VALUE = 4.0;
    private final double HIGH_VALUE = 13.3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_blood_glucose);

        myApplication = (MyApplication) getApplication();

        // Without the extra, mIsHome stays false and a save ends with onBackPressed.
        if (getIntent() != null) {
            mIsHome = getIntent().getBooleanExtra("is_home", false);
        }

        mIsEnable = false;
        // The period labels must be loaded before any click can open the period dialog, which
        // reads mPeriod.
        getData();

        // Time of day is zeroed so that every reading saved for one date has the same millisecond
        // value; checkIsExist matches rows on that exact number.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Value 0.0 is below LOW_VALUE, so pressing add before a value is set would bring up the
        // low warning.
        mBloodGlucose = new BloodGlucose(0.0, calendar, 0);

        mYear = calendar.get(Calendar.YEAR);
        mMonthOfYear = calendar.get(Calendar.MONTH);
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.new_blood_glucose));

        mDataListView = (ListView) findViewById(R.id.data_list_view);
        mDateListView = (ListView) findViewById(R.id.date_list_view);
        // The second argument picks what the adapter shows (0 here, 1 for the date list); both
        // adapters get the same mBloodGlucose.
        mDataAdapter = new BloodGlucoseDetailAdapter(this, 0, mBloodGlucose);
        mDataListView.setAdapter(mDataAdapter);

        mDateAdapter = new BloodGlucoseDetailAdapter(this, 1, mBloodGlucose);
        mDateListView.setAdapter(mDateAdapter);
        mDateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Opens on the stored mYear/mMonthOfYear/mDayOfMonth; on a set date the
                        // fields are saved first, then updateDateAndTime copies them into the
                        // reading.
                        final DatePickerDialog datePickerDialog = new DatePickerDialog(AddBloodGlucoseActivity.this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                mYear = year;
                                mMonthOfYear = monthOfYear;
                                mDayOfMonth = dayOfMonth;
                                updateDateAndTime();
                            }
                        }, mYear, mMonthOfYear, mDayOfMonth);
                        // The dialog is its own button listener; DatePickerDialog reacts to the
                        // positive button by calling onDateSet, and to the negative one by just
                        // closing.
                        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
                        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
                        datePickerDialog.show();
                        // Called after show(), once the dialog's views exist, to tint its divider.
                        Utilities.setDatePickerDialogDividerColor(AddBloodGlucoseActivity.this, datePickerDialog, R.color.colorPrimary);
                        break;
                    case 1:
                        // The reading's current period is preselected; a tap saves the new index
                        // right away and closes, while Cancel leaves the period unchanged.
                        int checkedItem = mBloodGlucose.getPeriod();

                        AlertDialog alertDialog = new AlertDialog.Builder(AddBloodGlucoseActivity.this, R.style.MyDialogTheme)
                                .setTitle(R.string.period)
                                .setSingleChoiceItems(Utilities.getCharSequencesFromArrayList(mPeriod), checkedItem, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updatePeriod(which);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create();
                        alertDialog.show();
                        Utilities.setDialogDividerColor(AddBloodGlucoseActivity.this, alertDialog, R.color.colorPrimary);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Runs before onCreate, so it takes the language from the static MyApplication.getInstance()
     * rather than the myApplication field, which is still null at that point; all strings and
     * layouts then come from the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context context) {
        // custom context wrapping
        super.attachBaseContext(MyContextWrapper.wrap(context, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_blood_glucose, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 0 is the first item of menu_add_blood_glucose; invalidateOptionsMenu in
        // updateAddButton makes this run again with the new flag.
        menu.getItem(0).setEnabled(mIsEnable);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each dialog is declared final here so the click listeners below can dismiss it.
        final Dialog okDialog, cancelDialog;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_add:
                // An out-of-range value asks the user to confirm; Confirm inserts at once with no
                // success dialog, and cancel_and_recheck only closes the warning so the value can
                // be edited.
                if (mBloodGlucose.getValue() < LOW_VALUE) {
                    cancelDialog = new Dialog(AddBloodGlucoseActivity.this, R.style.MyAlertDialogTheme);
                    Utilities.popUpAlertDialog(cancelDialog,
                            getString(R.string.pay_attention),
                            getString(R.string.waring_low_blood_glucose),
                            getString(R.string.confirm),
                            getString(R.string.cancel_and_recheck),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelDialog.dismiss();

                                    // The row id returned by the insert is stored on the reading
                                    // before the event is posted, so subscribers receive the saved
                                    // id.
                                    long id = Utilities.handleBloodGlucose(getApplicationContext(), Enum.Operation.INSERT, mBloodGlucose);
                                    mBloodGlucose.setId(id);

                                    EventBus.getDefault().post(new HandleBloodGlucoseEvent(Enum.Operation.INSERT, mBloodGlucose));

                                    // From the home screen the list activity is opened and this
                                    // one finished; otherwise onBackPressed returns to the
                                    // previous screen.
                                    if (mIsHome) {
                                        startActivity(new Intent(AddBloodGlucoseActivity.this, BloodGlucoseActivity.class));
                                        finish();
                                    } else {
                                        onBackPressed();
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelDialog.dismiss();
                                }
                            });
                    // Leaves the switch, so for out-of-range values the duplicate check below is
                    // not reached.
                    break;
                } else if (mBloodGlucose.getValue() > HIGH_VALUE) {
                    cancelDialog = new Dialog(AddBloodGlucoseActivity.this, R.style.MyAlertDialogTheme);
                    Utilities.popUpAlertDialog(cancelDialog,
                            getString(R.string.pay_attention),
                            getString(R.string.waring_high_blood_glucose),
                            getString(R.string.confirm),
                            getString(R.string.cancel_and_recheck),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelDialog.dismiss();

                                    long id = Utilities.handleBloodGlucose(getApplicationContext(), Enum.Operation.INSERT, mBloodGlucose);
                                    mBloodGlucose.setId(id);

                                    EventBus.getDefault().post(new HandleBloodGlucoseEvent(Enum.Operation.INSERT, mBloodGlucose));

                                    if (mIsHome) {
                                        startActivity(new Intent(AddBloodGlucoseActivity.this, BloodGlucoseActivity.class));
                                        finish();
                                    } else {
                                        onBackPressed();
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelDialog.dismiss();
                                }
                            });
                    break;
                }

                // Runs only for values from 4.0 to 13.3. On a match, Replace leads to a success
                // dialog whose OK saves the reading with Enum.Operation.INSERT, and
                // cancel_and_edit just closes the dialog.
                if (checkIsExist(mBloodGlucose)) {
                    cancelDialog = new Dialog(AddBloodGlucoseActivity.this, R.style.MyAlertDialogTheme);
                    Utilities.popUpAlertDialog(cancelDialog,
                            getString(R.string.error),
                            getString(R.string.data_already_exists),
                            getString(R.string.replace),
                            getString(R.string.cancel_and_edit),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelDialog.dismiss();

                                    final Dialog successDialog = new Dialog(AddBloodGlucoseActivity.this, R.style.MyAlertDialogTheme);
                                    Utilities.popUpAlertDialog(successDialog,
                                            getString(R.string.successful),
                                            getString(R.string.data_been_added),
                                            getString(R.string.ok),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    successDialog.dismiss();
                                                    // Insert, id, event and navigation run only after
                                                    // the success dialog's OK, not when the dialog first
                                                    // appears.
                                                    long id = Utilities.handleBloodGlucose(getApplicationContext(), Enum.Operation.INSERT, mBloodGlucose);
                                                    mBloodGlucose.setId(id);

                                                    EventBus.getDefault().post(new HandleBloodGlucoseEvent(Enum.Operation.INSERT, mBloodGlucose));

                                                    if (mIsHome) {
                                                        startActivity(new Intent(AddBloodGlucoseActivity.this, BloodGlucoseActivity.class));
                                                        finish();
                                                    } else {
                                                        onBackPressed();
                                                    }
                                                }
                                            });
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelDialog.dismiss();
                                }
                            });
                    break;
                } else {
                    if (mBloodGlucose.getValue() != 0.0) {
                        // No duplicate found: the success dialog comes first, and its OK performs
                        // the insert, posts the event and leaves, as in the other branches.
                        okDialog = new Dialog(this, R.style.MyAlertDialogTheme);
                        Utilities.popUpAlertDialog(okDialog,
                                getString(R.string.successful),
                                getString(R.string.data_been_added),
                                getString(R.string.ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        okDialog.dismiss();
                                        long id = Utilities.handleBloodGlucose(getApplicationContext(), Enum.Operation.INSERT, mBloodGlucose);
                                        mBloodGlucose.setId(id);

                                        EventBus.getDefault().post(new HandleBloodGlucoseEvent(Enum.Operation.INSERT, mBloodGlucose));

                                        if (mIsHome) {
                                            startActivity(new Intent(AddBloodGlucoseActivity.this, BloodGlucoseActivity.class));
                                            finish();
                                        } else {
                                            onBackPressed();
                                        }
                                    }
                                });
                    }
                }

                break;
        }

        // Reached for every item, the home button included, after the switch has done its work.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public so code outside this class can report the current value text; null, empty and
     * whitespace-only text all disable the add item, e.g. "  " gives false and "5.2" gives true.
     */
    public void updateAddButton(CharSequence value) {
        String data = null;
        if (value != null) {
            data = value.toString();
        }

        if (data == null || data.trim().length() == 0) {
            mIsEnable = false;
        } else {
            mIsEnable = true;
        }

        // Makes the framework call onPrepareOptionsMenu, which applies mIsEnable to the menu item.
        invalidateOptionsMenu();
    }

    /**
     * Copies the string array into mPeriod in order, so index i in the dialog is label i of
     * R.array.period_list_values.
     */
    private void getData() {
        String[] periodList;

        mPeriod = new ArrayList<>();

        periodList = getResources().getStringArray(R.array.period_list_values);
        for (int i = 0; i < periodList.length; i++) {
            mPeriod.add(periodList[i]);
        }
    }

    private void updateDateAndTime() {
        // Only year, month and day change; the 00:00:00.000 time set in onCreate stays, keeping
        // the timestamp in the form checkIsExist matches on.
        mBloodGlucose.getCalendar().set(mYear, mMonthOfYear, mDayOfMonth);
        // Only the date adapter is refreshed, since the date and period rows live in that list.
        mDateAdapter.notifyDataSetChanged();
    }

    /**
     * The index chosen in the dialog is stored as is and becomes part of the column offset used in
     * checkIsExist.
     */
    private void updatePeriod(int position) {
        mBloodGlucose.setPeriod(position);
        mDateAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up rows whose calendar column equals the reading's midnight timestamp in milliseconds,
     * passed as a string argument.
     */
    private boolean checkIsExist(BloodGlucose bloodGlucose) {
        SQLiteDatabase db = openOrCreateDatabase(MyApplication.getDatabaseName(), MODE_PRIVATE, null);
        String sql = "SELECT * FROM blood_glucoses WHERE calendar = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bloodGlucose.getCalendar().getTimeInMillis())});

        try {
            // Only the first matching row is read; no row means no duplicate.
            if (cursor.moveToNext()) {
                // The column is found by offset: period 0 reads column 2 and period 1 reads column
                // 3, and a value above 0 there counts as an existing entry for that date and
                // period, while 0 or less does not.
                if (cursor.getDouble(bloodGlucose.getPeriod() + 2) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } finally {
            // Every answer closes the cursor and the database it came from.
            cursor.close();
            db.close();
        }
    }
}
