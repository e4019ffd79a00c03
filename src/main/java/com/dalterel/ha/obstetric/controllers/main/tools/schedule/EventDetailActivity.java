/*
 * Shows one calendar event passed in through the launching intent, lets the user change its type,
 * date and time, alert and notes, then saves or deletes it. Edits are applied straight to the
 * in-memory event; the two list adapters are refreshed after each change. Saving and deleting
 * follow the same order: cancel the event's pending alarm, reschedule it on save when an alert is
 * set, persist through the shared utilities, post a bus event for other screens, then close. Type
 * and alert choices come from resource arrays that are loaded before any view uses them.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.schedule;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Alert;
import com.dalterel.ha.obstetric.models.classes.Enum.Operation;
import com.dalterel.ha.obstetric.models.classes.Event;
import com.dalterel.ha.obstetric.models.classes.Type;
import com.dalterel.ha.obstetric.models.events.HandleEventEvent;
import com.dalterel.ha.obstetric.utils.AlertReceiver;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.EventDetailAdapter;
import com.dalterel.ha.obstetric.views.adapters.TypeAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * Works on a single Event held in mEvent and keeps date and time parts in separate fields so the
 * picker dialogs can start from, and write back to, the current values.
 */
public class EventDetailActivity extends AppCompatActivity {

    /**
     * Cast from getApplication() in onCreate; it is not read again within this class.
     */
    protected MyApplication myApplication;
    /**
     * Scales the event id into the alarm request code, so event 3 gets request code 300000. The
     * same product is used to create and to cancel the alarm, so both PendingIntents match.
     */
    private static final int REQUEST_CODE_MULTIPLIER = 100_000;
    /**
     * Read in onPrepareOptionsMenu to enable or disable the first menu item; it starts true and is
     * changed only by updateSaveButton.
     */
    private boolean mIsEnable;
    private Toolbar mToolbar;
    private TextView mOgttTextView;
    private ListView mDetailListView;
    private EventDetailAdapter mDetailAdapter;
    private ListView mOtherListView;
    private EventDetailAdapter mOtherAdapter;
    private EditText mNotesEditText;
    private LinearLayout mDeleteLinearLayout;
    /**
     * Working copy of the event's date and time; the month is zero-based like Calendar.MONTH and
     * the pickers, so March is 2.
     */
    private int mYear;
    private int mMonthOfYear;
    private int mDayOfMonth;
    private int mHourOfDay;
    private int mMinute;
    /**
     * The event being edited. Every dialog, the notes watcher and the save and delete handlers
     * change or read this same object.
     */
    private Event mEvent;
    /**
     * Type choices built by getData; a type's id equals its list position.
     */
    private ArrayList<Type> mTypes;
    /**
     * Alert choices built by getData; a getTimeBefore of 0 means no alarm and no reminder.
     */
    private ArrayList<Alert> mAlerts;

    /**
     * getData must run before anything reads mTypes or mAlerts. The event is read from the "event"
     * extra before its calendar is split into the working date and time fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        myApplication = (MyApplication) getApplication();
        mIsEnable = true;

        // 取得資料
        getData();

        if (getIntent() != null) {
            mEvent = (Event) getIntent().getSerializableExtra("event");
        }

        // Splits the event time into the fields the pickers use, e.g. 14:05 on 2 March gives
        // mMonthOfYear 2, mHourOfDay 14 and mMinute 5.
        Calendar calendar = mEvent.getCalendar();
        mYear = calendar.get(Calendar.YEAR);
        mMonthOfYear = calendar.get(Calendar.MONTH);
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        // Setup toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.event_detail));

        // 取得介面元件
        mOgttTextView = findViewById(R.id.ogtt_note);
        mDetailListView = findViewById(R.id.detail_list_view);
        mOtherListView = findViewById(R.id.other_list_view);
        mNotesEditText = findViewById(R.id.notes);
        // After the views are found, the note view is shown only when the event's type sits at
        // position 3 of mTypes. indexOf gives -1 for a type not in the list, which hides it.
        mDeleteLinearLayout = findViewById(R.id.delete);

        // 更新提醒文字
        mOgttTextView.setVisibility(mTypes.indexOf(mEvent.getType()) == 3 ? View.VISIBLE : View.GONE);

        /*
         * 詳細
         */
        mDetailAdapter = new EventDetailAdapter(this, 0, mTypes, mAlerts, mEvent, false);
        // Both lists share mTypes, mAlerts and mEvent. The second argument selects the section: 0
        // is the detail list, whose row 0 is the type, and 1 is the other list, whose rows are
        // date and time, then alert.
        mDetailListView.setAdapter(mDetailAdapter);

        /*
         * 其他
         */
        mOtherAdapter = new EventDetailAdapter(this, 1, mTypes, mAlerts, mEvent, false);
        mOtherListView.setAdapter(mOtherAdapter);

        /*
         * 筆記
         */
        mNotesEditText.setText(mEvent.getNotes());
        // Copies the text into the event on every change, so a later save picks up the notes
        // without reading the field again.
        mNotesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEvent.setNotes(mNotesEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only row 0 of the detail list reacts to clicks; any other position falls through the
        // switch and does nothing.
        mDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // 類別
                    case 0:
                        // Position of the current type, used both as the adapter's highlight and
                        // as the checked item. A value of -1 leaves no row checked.
                        int index = mTypes.indexOf(mEvent.getType());
                        AlertDialog dialog = new AlertDialog.Builder(EventDetailActivity.this, R.style.MyDialogTheme)
                                .setTitle(R.string.type)
                                .setSingleChoiceItems(new TypeAdapter(EventDetailActivity.this, mTypes, index), index, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((TypeAdapter) ((AlertDialog)dialog).getListView().getAdapter()).setSelectedIndex(which);
                                        // The dialog's adapter is told about the new selection
                                        // before updateType changes the event and redraws the
                                        // list.
                                        updateType(which);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();
                        dialog.show();
                        Utilities.setDialogDividerColor(EventDetailActivity.this, dialog, R.color.colorPrimary);
                        break;
                }
            }
        });

        mOtherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // 日期與時間
                    case 0:
                        // Dates and times are picked in two steps: a date picker, then a time
                        // picker opened from its callback. Only the time callback writes the
                        // result to the event through updateDateAndTime.
                        final DatePickerDialog datePickerDialog = new DatePickerDialog(EventDetailActivity.this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // The callback acts only while the picker view is on screen, so a
                                // date callback that arrives when the picker is not shown does not
                                // open a second dialog.
                                if (datePicker.isShown()) {
                                    mYear = year;
                                    mMonthOfYear = month;
                                    mDayOfMonth = day;

                                    // The time picker starts from the stored hour and minute in
                                    // 24-hour mode. If it is cancelled, the new date is kept in
                                    // the fields but not applied to the event.
                                    TimePickerDialog timePickerDialog = new TimePickerDialog(EventDetailActivity.this, R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                            mHourOfDay = hourOfDay;
                                            mMinute = minute;
                                            updateDateAndTime();
                                        }
                                    }, mHourOfDay, mMinute, true);
                                    // The dialog itself is set as the click listener for both
                                    // buttons, so its built-in handling runs: OK delivers the
                                    // chosen values and Cancel closes it.
                                    timePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), timePickerDialog);
                                    timePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), timePickerDialog);
                                    timePickerDialog.show();
                                    Utilities.setDatePickerDialogDividerColor(EventDetailActivity.this, timePickerDialog, R.color.colorPrimary);
                                }
                            }
                        }, mYear, mMonthOfYear, mDayOfMonth);
                        // Same button setup as the time picker, so OK on the date picker reaches
                        // onDateSet above.
                        datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
                        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
                        datePickerDialog.show();
                        Utilities.setDatePickerDialogDividerColor(EventDetailActivity.this, datePickerDialog, R.color.colorPrimary);
                        break;
                    // 提醒
                    case 1:
                        // Alert choices are shown as plain text built from mAlerts. The index
                        // found here checks the current alert, and -1 checks nothing.
                        int alertIndex = mAlerts.indexOf(mEvent.getAlert());
                        AlertDialog alertDialog = new AlertDialog.Builder(EventDetailActivity.this, R.style.MyDialogTheme)
                                .setTitle(R.string.alert)
                                .setSingleChoiceItems(Utilities.getCharSequencesFromArrayList(mAlerts), alertIndex, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateAlert(which);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();
                        alertDialog.show();
                        Utilities.setDialogDividerColor(EventDetailActivity.this, alertDialog, R.color.colorPrimary);
                        break;
                }
            }
        });

        // Deletion asks for confirmation first. Cancel only closes the dialog.
        mDeleteLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(EventDetailActivity.this, R.style.MyAlertDialogTheme);
                Utilities.popUpAlertDialog(
                        dialog,
                        getString(R.string.delete),
                        getString(R.string.delete_event_content),
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The alarm is cancelled before the event is deleted, so no
                                // reminder fires later for an event that no longer exists.
                                deleteAlertInNotification(mEvent);
                                Utilities.handleEvent(EventDetailActivity.this.getApplicationContext(), Operation.DELETE, mEvent);
                                EventBus.getDefault().post(new HandleEventEvent(Operation.DELETE, mEvent));
                                EventDetailActivity.this.finish();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        }
                );
            }
        });
    }

    /**
     * Wraps the base context with the app's chosen language before the activity uses it, so
     * resources load in that language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MyContextWrapper.wrap(base, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_event, menu);
        return true;
    }

    /**
     * Runs after invalidateOptionsMenu, so the first menu item always shows the latest mIsEnable
     * value.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.getItem(0).setEnabled(mIsEnable);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Both the home button and save leave through onBackPressed. Save first persists the event and
     * tells other screens about it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                // Any earlier alarm is cancelled before rescheduling, so a changed time or alert
                // never leaves a stale alarm behind. An alert of 0 minutes ends with no alarm at
                // all.
                deleteAlertInNotification(mEvent);
                if (mEvent.getAlert().getTimeBefore() != 0) {
                    addAlertInNotification(mEvent);
                }
                // The event is persisted first, and the UPDATE event is then posted on the default
                // bus for other screens.
                Utilities.handleEvent(getApplicationContext(), Operation.UPDATE, mEvent);
                EventBus.getDefault().post(new HandleEventEvent(Operation.UPDATE, mEvent));
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Null, empty or all-whitespace text disables saving and any other text enables it. For
     * example, "  " disables it and " a " enables it. The menu is then rebuilt.
     */
    public void updateSaveButton(CharSequence text) {
        String newText = text != null ? text.toString() : null;

        if (newText == null || newText.trim().length() == 0) {
            mIsEnable = false;
        }
        else {
            mIsEnable = true;
        }

        invalidateOptionsMenu();
    }

    /**
     * Builds the type list from three parallel resource arrays, one entry per position. The count
     * comes from the color array, and a missing drawable gives -1.
     */
    private void getData() {
        mTypes = new ArrayList<>();
        String[] typeList = getResources().getStringArray(R.array.event_type_list_values);
        int[] typeColorList = getResources().getIntArray(R.array.event_type_color_list_values);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.event_type_drawable_list_values);
        for (int j = 0; j < typeColorList.length; j++) {
            mTypes.add(new Type(j, typeList[j], typeColorList[j], typedArray.getResourceId(j, -1)));
        }
        typedArray.recycle();
        mAlerts = new ArrayList<>();
        String[] alertList = getResources().getStringArray(R.array.event_alert_list_values);
        int[] alertBeforeList = getResources().getIntArray(R.array.event_alert_before_list_values);
        // The alert list comes from two parallel arrays of labels and minutes-before values, and
        // the count is taken from the label array.
        for (int j = 0; j < alertList.length; j++) {
            mAlerts.add(new Alert(j, alertList[j], alertBeforeList[j]));
        }
    }

    /**
     * Rebuilds the event time from the working fields with seconds set to zero, then redraws the
     * list that shows the date.
     */
    private void updateDateAndTime() {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.set(mYear, mMonthOfYear, mDayOfMonth, mHourOfDay, mMinute, 0);
        mEvent.setCalendar(newCalendar);
        mOtherAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the detail list and shows the note only for the type at position 3, the same rule
     * used in onCreate.
     */
    private void updateType(int index) {
        mEvent.setType(mTypes.get(index));
        mDetailAdapter.notifyDataSetChanged();
        mOgttTextView.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the event is changed here; the alarm itself is updated on save.
     */
    private void updateAlert(int index) {
        mEvent.setAlert(mAlerts.get(index));
        mOtherAdapter.notifyDataSetChanged();
    }

    private void updateEventInSystemCalendar(Event event) {
        Uri updateUri;
        Uri deleteUri;
        ContentResolver cr = getContentResolver();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, event.getTitle());
        values.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.DTSTART, event.getCalendar().getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, event.getCalendar().getTimeInMillis());
        values.put(CalendarContract.Events.DESCRIPTION, event.getNotes());
        updateUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), event.getSystemId());
        cr.update(updateUri, values, null, null);

        deleteUri = Uri.parse("content://com.android.calendar/reminders");
        cr.delete(deleteUri, CalendarContract.Reminders.EVENT_ID + " = ?", new String[] { String.valueOf(event.getSystemId()) });
        if (event.getAlert().getTimeBefore() != 0) {
            values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, event.getSystemId());
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            values.put(CalendarContract.Reminders.MINUTES, event.getAlert().getTimeBefore());
            cr.insert(deleteUri, values);
        }
    }

    private void deleteEventInSystemCalendar(Event event) {
        Uri deleteUri = null;
        ContentResolver cr = getContentResolver();

        deleteUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), event.getSystemId());
        cr.delete(deleteUri, null, null);

        deleteUri = Uri.parse("content://com.android.calendar/reminders");
        cr.delete(deleteUri, CalendarContract.Reminders.EVENT_ID + " = ?", new String[] { String.valueOf(event.getSystemId()) });
    }

    /**
     * Builds a PendingIntent equal to the one addAlertInNotification registers. Extras are not
     * part of intent matching, so the event extra is not needed to cancel it.
     */
    private void deleteAlertInNotification(Event event) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Request code derived from the event id, and the action the alarm was set with, so the
        // intent matches the alarm's and cancels it
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) event.getId() * REQUEST_CODE_MULTIPLIER, new Intent(this, AlertReceiver.class).setAction(Intent.ACTION_VIEW),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // If no matching alarm exists, cancel does nothing, so calling this before every save or
        // delete is harmless.
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Schedules one broadcast to AlertReceiver carrying the event, at the event time minus the
     * alert's minutes-before.
     */
    private void addAlertInNotification(Event event) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, AlertReceiver.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The event travels with the intent so the receiver can build its notification.
        // FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent that already
        // exists.
        intent.putExtra("event", event);

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(this, (int) event.getId() * REQUEST_CODE_MULTIPLIER, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(event.getCalendar().getTimeInMillis());
        // Moves back by the alert offset. An event at 10:00 with a 30-minute alert gives a trigger
        // time of 09:30.
        c.add(Calendar.MINUTE, -(int) event.getAlert().getTimeBefore());

        // Wall-clock gap to the trigger time. At 09:00 that is 30 minutes, or 1,800,000 ms.
        long delay = c.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        // A trigger time at or before now schedules nothing, so alerts whose time has already
        // passed are dropped.
        if (delay > 0) {
            // The wall-clock gap is added to the elapsed-realtime clock, and the wakeup type lets
            // the alarm fire while the device sleeps.
            alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delay,
                    pendingIntent
            );
        }
    }
}
