/*
 * Screen for creating one new event. getData builds the type and alert choices from resource
 * arrays, and a draft Event is then started at the current time with the first type and first
 * alert. When a stored hospital id matches a row, that hospital's address becomes the event's
 * location. Two list views backed by EventDetailAdapter show the same draft, and their row taps
 * open dialogs (type chooser, date then time pickers, alert chooser) that write into the shared
 * mEvent and refresh the matching adapter. The add action inserts the event through
 * Utilities.handleEvent, keeps the returned id, schedules an AlertReceiver broadcast when the
 * alert has a lead time, posts a HandleEventEvent on EventBus and closes the screen.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.schedule;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Alert;
import com.dalterel.ha.obstetric.models.classes.Enum.Operation;
import com.dalterel.ha.obstetric.models.classes.Event;
import com.dalterel.ha.obstetric.models.classes.Hospital;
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

public class AddEventActivity extends AppCompatActivity {

    /**
     * Taken from getApplication() in onCreate; it supplies the stored hospital id used to prefill
     * the location.
     */
    protected MyApplication myApplication;

    /**
     * Scales the event id into the PendingIntent request code in addAlertInNotification.
     */
    private static final int REQUEST_CODE_MULTIPLIER = 100000;
    /**
     * Filled by getData in resource order, so each list position equals the id given to its Type
     * or Alert.
     */
    private ArrayList<Type> mTypes;
    private ArrayList<Alert> mAlerts;

    private Toolbar mToolbar;
    private TextView mOgttTextView;
    private ListView mDetailListView, mOtherListView;
    private EditText mNotesEditText;

    private EventDetailAdapter mDetailAdapter, mOtherAdapter;
    /**
     * The single draft that both adapters, the notes watcher and every dialog read and change; the
     * add action saves this object.
     */
    private Event mEvent;
    /**
     * Read by onPrepareOptionsMenu to enable or disable the add item; it starts true and only
     * updateAddButton changes it.
     */
    private boolean mIsEnable;

    /**
     * Working date and time for the pickers, seeded from the draft. The month is zero-based, as
     * Calendar.MONTH and DatePicker both use.
     */
    private int mYear, mMonthOfYear, mDayOfMonth, mHourOfDay, mMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);

        myApplication = (MyApplication) getApplication();

        mIsEnable = true;
        // Must run before the draft is built, because mTypes.get(0) and mAlerts.get(0) are read
        // next and an empty resource array would make them throw.
        getData();
        // An id of 0, or an id with no matching row, leaves the location empty; otherwise the
        // hospital's address is used.
        if(myApplication.getMyHospitalId()==0 || getHospitalById(myApplication.getMyHospitalId())==null){
            mEvent = new Event(mTypes.get(0).getName(), "", mTypes.get(0), Calendar.getInstance(), mAlerts.get(0), "");
        }else{
            mEvent = new Event(mTypes.get(0).getName(), getHospitalById(myApplication.getMyHospitalId()).getAddress(), mTypes.get(0), Calendar.getInstance(), mAlerts.get(0), "");
        }
        // Seeding the picker fields from the draft makes the date and time dialogs open at the
        // event's current values.
        Calendar calendar = mEvent.getCalendar();
        mYear = calendar.get(Calendar.YEAR);
        mMonthOfYear = calendar.get(Calendar.MONTH);
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The home button shows a close icon and goes through onBackPressed, so the draft is
        // dropped without saving.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.new_event));

        mOgttTextView = (TextView) findViewById(R.id.ogtt_note);
        mDetailListView = (ListView) findViewById(R.id.detail_list_view);
        mOtherListView = (ListView) findViewById(R.id.other_list_view);
        mNotesEditText = (EditText) findViewById(R.id.notes);

        // Both adapters get the same lists and the same event and differ only in the second
        // argument, 0 for the detail list and 1 for the other list.
        mDetailAdapter = new EventDetailAdapter(this, 0, mTypes, mAlerts, mEvent, true);
        mDetailListView.setAdapter(mDetailAdapter);
        mOtherAdapter = new EventDetailAdapter(this, 1, mTypes, mAlerts, mEvent, true);
        mOtherListView.setAdapter(mOtherAdapter);

        mNotesEditText.setText(mEvent.getNotes());
        mNotesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The whole text is copied on each change, so the draft already holds the current
                // notes when the add action runs.
                mEvent.setNotes(mNotesEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only row 0 of the detail list reacts, opening the type chooser; other rows do
                // nothing.
                switch (i) {
                    case 0:
                        // indexOf compares with equals; if the current type is not found it
                        // returns -1, and the chooser then opens with no row checked.
                        int index = mTypes.indexOf(mEvent.getType());
                        AlertDialog dialog = new AlertDialog.Builder(AddEventActivity.this, R.style.MyDialogTheme)
                                .setTitle(R.string.type)
                                .setSingleChoiceItems(
                                        new TypeAdapter(AddEventActivity.this, mTypes, index),
                                        index,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                // Marks the tapped row in the TypeAdapter before the
                                                // type is applied and the dialog is dismissed.
                                                TypeAdapter adapter = (TypeAdapter) ((AlertDialog) dialog).getListView().getAdapter();
                                                adapter.setSelectedIndex(i);
                                                updateType(i);
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {

                                    }
                                }).create();
                        dialog.show();
                        // Called after show(), once the dialog's views exist for the divider to be
                        // recoloured.
                        Utilities.setDialogDividerColor(AddEventActivity.this, dialog, R.color.colorPrimary);
                        break;
                    default:
                        break;
                }
            }
        });

        mOtherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 opens the date picker, which chains into a time picker; row 1 opens the
                // alert chooser.
                switch (i) {
                    case 0:
                        DatePickerDialog datePickerDialog = new DatePickerDialog(AddEventActivity.this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // The date is only taken, and the time picker only opened, while
                                // the picker view is shown; calls that arrive when it is not
                                // visible are ignored.
                                if(datePicker.isShown()){
                                    // The chosen date reaches the event only through
                                    // updateDateAndTime after a time is set. Until then it lives
                                    // only in these fields, which also seed the next picker.
                                    mYear = year;
                                    mMonthOfYear = month;
                                    mDayOfMonth = day;
                                    TimePickerDialog timePickerDialog = new TimePickerDialog(AddEventActivity.this, R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                            mHourOfDay = hourOfDay;
                                            mMinute = minute;
                                            updateDateAndTime();
                                        }
                                    }, mHourOfDay, mMinute, true);
                                    // Each dialog serves as its own click listener, so these calls
                                    // only relabel the buttons with the app's strings and keep the
                                    // built-in handling.
                                    timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), timePickerDialog);
                                    timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), timePickerDialog);
                                    timePickerDialog.show();
                                    Utilities.setDatePickerDialogDividerColor(AddEventActivity.this, timePickerDialog, R.color.colorPrimary);
                                }
                            }
                        }, mYear, mMonthOfYear, mDayOfMonth);
                        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
                        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
                        datePickerDialog.show();
                        Utilities.setDatePickerDialogDividerColor(AddEventActivity.this, datePickerDialog, R.color.colorPrimary);
                        break;
                    case 1:
                        // As with types, -1 here opens the chooser with no alert checked.
                        int index = mAlerts.indexOf(mEvent.getAlert());
                        AlertDialog dialog = new AlertDialog.Builder(AddEventActivity.this, R.style.MyDialogTheme)
                                .setTitle(R.string.alert)
                                .setSingleChoiceItems(
                                        Utilities.getCharSequencesFromArrayList(mAlerts),
                                        index,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                updateAlert(i);
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {

                                    }
                                }).create();
                        dialog.show();
                        Utilities.setDialogDividerColor(AddEventActivity.this, dialog, R.color.colorPrimary);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping the base context with the application's language makes the resources loaded in
        // onCreate, including the arrays in getData, use that locale.
        super.attachBaseContext(MyContextWrapper.wrap(context, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_event, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 0 of menu_add_event follows mIsEnable; invalidateOptionsMenu in updateAddButton
        // makes this run again.
        menu.getItem(0).setEnabled(mIsEnable);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home and back take the same path, closing without saving.
                onBackPressed();
                break;
            case R.id.action_add:
                // The id returned by the insert is written back to the event before the alarm is
                // set and the event is posted, since the alarm's request code comes from it.
                long eventId = Utilities.handleEvent(getApplicationContext(), Operation.INSERT, mEvent);
                mEvent.setId(eventId);
                // A lead time of 0 means no reminder, so no alarm is set.
                if (mEvent.getAlert().getTimeBefore() != 0) {
                    addAlertInNotification(mEvent);
                }
                // Posted after setId so subscribers receive the event with its stored id.
                EventBus.getDefault().post(new HandleEventEvent(Operation.INSERT, mEvent));
                onBackPressed();
                break;
            default:
                break;
        }

        // The superclass result is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null, empty or whitespace-only value disables the add item, and anything else enables it.
     * For example "  " trims to length 0 and disables, while " a" enables.
     */
    public void updateAddButton(CharSequence s) {
        String str = null;
        if (s != null) {
            str = s.toString();
        }
        if (str != null && str.trim().length() != 0) {
            mIsEnable = true;
        } else {
            mIsEnable = false;
        }
        invalidateOptionsMenu();
    }

    /**
     * The type count comes from the colour array's length, so the text and drawable arrays need at
     * least that many entries. A missing drawable entry yields -1.
     */
    private void getData() {
        mTypes = new ArrayList<>();
        String[] typeTexts = getResources().getStringArray(R.array.event_type_list_values);
        int[] typeColors = getResources().getIntArray(R.array.event_type_color_list_values);
        TypedArray typeDrawables = getResources().obtainTypedArray(R.array.event_type_drawable_list_values);
        for (int i = 0; i < typeColors.length; i++) {
            mTypes.add(new Type(i, typeTexts[i], typeColors[i], typeDrawables.getResourceId(i, -1)));
        }
        // A TypedArray must be recycled once its values have been read.
        typeDrawables.recycle();

        mAlerts = new ArrayList<>();
        String[] alertTexts = getResources().getStringArray(R.array.event_alert_list_values);
        int[] alertBeforeTimes = getResources().getIntArray(R.array.event_alert_before_list_values);
        // The alert count comes from the text array, so the lead-time array must be at least as
        // long.
        for (int i = 0; i < alertTexts.length; i++) {
            mAlerts.add(new Alert(i, alertTexts[i], alertBeforeTimes[i]));
        }
    }

    /**
     * Builds a fresh Calendar from the working fields with seconds set to 0. Milliseconds keep the
     * current instant's value, because set() does not touch MILLISECOND.
     */
    private void updateDateAndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonthOfYear, mDayOfMonth, mHourOfDay, mMinute, 0);
        mEvent.setCalendar(calendar);
        mOtherAdapter.notifyDataSetChanged();
    }

    private void updateType(int index) {
        mEvent.setType(mTypes.get(index));
        mDetailAdapter.notifyDataSetChanged();
        // Only the type at position 3 shows mOgttTextView; every other choice hides it.
        mOgttTextView.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
    }

    private void updateAlert(int index) {
        mEvent.setAlert(mAlerts.get(index));
        mOtherAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the event into the system calendar provider under calendar id 1, with start and end
     * both at the event time and the notes as description. It returns the new row's id.
     */
    private long addEventInSystemCalendar(Event event) {
        Uri eventUri = Uri.parse("content://com.android.calendar/events");
        Uri reminderUri = Uri.parse("content://com.android.calendar/reminders");

        ContentResolver cr = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, event.getTitle());
        values.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.DTSTART, event.getCalendar().getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, event.getCalendar().getTimeInMillis());
        values.put(CalendarContract.Events.DESCRIPTION, event.getNotes());

        Uri lastUri = cr.insert(eventUri, values);
        // The provider returns the new event's URI, and its last path segment is the numeric id.
        long eventId = Long.parseLong(lastUri.getLastPathSegment());

        // The reminder row is linked by that id and uses the alert's lead time as minutes before
        // the start.
        if (event.getAlert().getTimeBefore() != 0) {
            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            reminderValues.put(CalendarContract.Reminders.MINUTES, event.getAlert().getTimeBefore());
            cr.insert(reminderUri, reminderValues);
        }

        return eventId;
    }

    /**
     * Sets a one-shot alarm that broadcasts the event to AlertReceiver at the event time minus the
     * alert's lead time in minutes.
     */
    private void addAlertInNotification(Event event) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlertReceiver.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("event", event);
        // The request code is the event id times REQUEST_CODE_MULTIPLIER, so id 3 gives 300000. A
        // second alarm with the same code replaces this one's extras because of FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) event.getId() * REQUEST_CODE_MULTIPLIER, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Example: an event at 10:00 with a lead time of 30 gives a trigger time of 9:30.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(event.getCalendar().getTimeInMillis());
        calendar.add(Calendar.MINUTE, (int) (-event.getAlert().getTimeBefore()));
        // Milliseconds from now until the trigger time; at 9:00 the 9:30 trigger gives 1,800,000.
        long delay = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        // A trigger time that has already passed sets no alarm at all.
        if (delay > 0) {
            // The delay is added to elapsed realtime, so the alarm does not follow later
            // wall-clock changes, and the WAKEUP type wakes the device when it fires.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
        }
    }
    /**
     * Opens the app database by name, looks up the hospital with a bound id parameter and builds
     * it from the first matching row, marked as selected. It returns null when no row matches, and
     * closes the cursor and database either way.
     */
    private Hospital getHospitalById(long id){
        Hospital hospital = null;
        SQLiteDatabase db= getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor= db.rawQuery("SELECT * FROM hospitals WHERE id = ?", new String[]{String.valueOf(id)});
        if(cursor.moveToNext()){
            hospital= new Hospital(cursor);
            hospital.setIsSelected(true);
        }
        cursor.close();
        db.close();
        return hospital;
    }
}
