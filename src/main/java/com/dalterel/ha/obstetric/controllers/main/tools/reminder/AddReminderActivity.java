/*
 * Lets the user build one new reminder: a time, a type and repeat weekdays, then saves it,
 * announces it and schedules its alarm. onCreate builds the type and weekday lists, creates a
 * draft Reminder and binds it to a time picker and a detail list. Picker changes and dialog
 * choices write into that same draft and refresh the list. Pressing the add action stores the
 * draft, which yields its id, posts a HandleReminderEvent, registers an AlarmManager alarm keyed
 * by that id, and closes the screen.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.reminder;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Reminder;
import com.dalterel.ha.obstetric.models.classes.Type;
import com.dalterel.ha.obstetric.models.events.HandleReminderEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.ReminderReceiver;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.ReminderDetailAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import static com.dalterel.ha.obstetric.models.classes.Enum.Operation.INSERT;
import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;

public class AddReminderActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TimePicker mTimePicker;
    private ListView mListView;

    private ReminderDetailAdapter mReminderDetailAdapter;

    /**
     * Read by onPrepareOptionsMenu to enable the add action; it starts true and only
     * updateAddButton changes it.
     */
    private boolean mIsEnable;

    private ArrayList<Type> mTypes;
    private ArrayList<String> mDayOfWeeks;

    /**
     * Type passed in by the launcher; when set, the reminder's type is fixed and the type dialog
     * is not offered.
     */
    private Type mType;
    /**
     * The draft reminder that the picker, both dialogs and the detail adapter all read and modify
     * in place.
     */
    private Reminder mReminder;

    protected MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder);

        if (getIntent() != null) {
            mType = (Type) getIntent().getSerializableExtra("type");
        }
        myApplication = (MyApplication) getApplication();

        mIsEnable = true;

        // Must run before the draft is built, because the default type is taken from mTypes, which
        // needs at least one entry in the type array resource.
        getData();

        final Calendar time = Calendar.getInstance();
        // Only hour and minute matter, so the date is pinned to a constant and seconds are zeroed;
        // the draft starts at the current hour and minute.
        time.set(1970, 1, 1, time.get(HOUR_OF_DAY), time.get(MINUTE), 00);
        // With no type passed in, the first type in the list becomes the default type and the
        // reminder's name.
        if (mType == null) {
            mReminder = new Reminder(mTypes.get(0).getName(), time, mTypes.get(0));
        } else {
            mReminder = new Reminder(mType.getName(), time, mType);
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.new_reminder));

        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        mListView = (ListView) findViewById(R.id.list_view);

        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(mReminder.getTime().get(HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mReminder.getTime().get(MINUTE));

        Utilities.setTimePickerDividerColor(getApplicationContext(), mTimePicker, R.color.colorPrimary);

        // Each change rebuilds the reminder's time from the new hour and minute.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                updateTime(hourOfDay, minute);
            }
        });

        // The adapter shows mReminder itself, so notifyDataSetChanged after any update is enough
        // to show new values.
        mReminderDetailAdapter = new ReminderDetailAdapter(this, mTypes, mReminder);
        mListView.setAdapter(mReminderDetailAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0: {
                        // The type can only be changed when it was not fixed by the launcher.
                        if (mType == null) {
                            // Relies on Type equality to preselect the current type; -1 leaves no
                            // item checked.
                            int typeIndex = mTypes.indexOf(mReminder.getType());
                            AlertDialog singleTypeDialog = new AlertDialog.Builder(AddReminderActivity.this, R.style.MyDialogTheme)
                                    .setTitle(R.string.type)
                                    .setSingleChoiceItems(Utilities.getCharSequencesFromArrayList(mTypes), typeIndex, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the tapped position, and mTypes has the
                                            // same order as the dialog items, so it maps straight
                                            // to a Type.
                                            updateType(which);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create();
                            singleTypeDialog.show();
                            Utilities.setDialogDividerColor(AddReminderActivity.this, singleTypeDialog, R.color.colorPrimary);
                        }
                        break;

                    }
                    // The second row has no click action.
                    case 1: {
                        break;
                    }
                    case 2: {
                        // Works on a copy so that Cancel leaves the reminder's weekdays untouched.
                        final boolean[] dayOfWeeks = new boolean[mReminder.getDayOfWeeks().length];
                        for (int i = 0; i < mReminder.getDayOfWeeks().length; i++) {
                            dayOfWeeks[i] = mReminder.getDayOfWeeks()[i];
                        }
                        AlertDialog multiDayOfWeekDialog = new AlertDialog.Builder(AddReminderActivity.this, R.style.MyDialogTheme)
                                .setTitle(R.string.repeat)
                                .setMultiChoiceItems(Utilities.getCharSequencesFromArrayList(mDayOfWeeks), dayOfWeeks, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only OK commits the edited array to the reminder.
                                        updateDayOfWeeks(dayOfWeeks);
                                    }
                                }).create();
                        multiDayOfWeekDialog.show();
                        Utilities.setDialogDividerColor(AddReminderActivity.this, multiDayOfWeekDialog, R.color.colorPrimary);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the app's chosen language before any resources are loaded,
        // so all strings on this screen come out in that language.
        super.attachBaseContext(MyContextWrapper.wrap(base, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_reminder, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the add action is the first item in menu_add_reminder.
        menu.getItem(0).setEnabled(mIsEnable);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_add: {
                // The row must be inserted first, because the returned id is needed by the event
                // listeners and as the alarm's request code.
                long reminderId = Utilities.handleReminder(getApplicationContext(), INSERT, mReminder);
                mReminder.setId(reminderId);
                EventBus.getDefault().post(new HandleReminderEvent(INSERT, mReminder));
                // Scheduling happens after setId so the PendingIntent is keyed by the stored id.
                addReminderInNotification(mReminder);
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables the add action only when the text has at least one non-blank character; for example
     * "  " or null disables it. invalidateOptionsMenu makes onPrepareOptionsMenu reread mIsEnable.
     */
    public void updateAddButton(CharSequence s) {
        String newNote = (s != null ? s.toString() : null);
        if (newNote == null || newNote.trim().length() == 0) {
            mIsEnable = false;
        } else {
            mIsEnable = true;
        }
        invalidateOptionsMenu();
    }

    //Data approach
    private void getData() {
        // Builds both choice lists from string-array resources, keeping resource order.
        mTypes = new ArrayList<>();
        String[] typeValues = getResources().getStringArray(R.array.reminder_type_list_values);
        for (int i = 0; i < typeValues.length; i++) {
            // Each type's id is its index, so list position, dialog position and id all agree.
            mTypes.add(new Type(i, typeValues[i], 0, 0));
        }

        mDayOfWeeks = new ArrayList<>();
        String[] dow = getResources().getStringArray(R.array.day_of_week_list_values);
        for (int i = 0; i < dow.length; i++) {
            mDayOfWeeks.add(dow[i]);
        }
    }

    /**
     * Uses the same fixed date as onCreate, so two times compare by hour and minute only.
     */
    private void updateTime(int hourOfDay, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(1970, 1, 1, hourOfDay, minute, 00);
        mReminder.setTime(time);
        mReminderDetailAdapter.notifyDataSetChanged();
    }

    private void updateType(int index) {
        mReminder.setType(mTypes.get(index));
        mReminderDetailAdapter.notifyDataSetChanged();
    }

    private void updateDayOfWeeks(boolean[] dayOfWeeks) {
        mReminder.setDayOfWeeks(dayOfWeeks);
        mReminderDetailAdapter.notifyDataSetChanged();
    }

    private void addReminderInNotification(Reminder reminder) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, ReminderReceiver.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("reminder", reminder);
        // Casting the id to int gives each reminder its own PendingIntent; FLAG_UPDATE_CURRENT
        // replaces the extras of one that already exists with that id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        boolean isRepeat = false;
        // True if any weekday is ticked; which days are ticked is not used here.
        for (int i = 0; i < reminder.getDayOfWeeks().length; i++) {
            isRepeat |= reminder.getDayOfWeeks()[i];
        }
        // Starts from today's date and copies in the reminder's hour, minute and second.
        Calendar time = Calendar.getInstance();
        time.set(HOUR_OF_DAY, reminder.getTime().get(HOUR_OF_DAY));
        time.set(MINUTE, reminder.getTime().get(MINUTE));
        time.set(SECOND, reminder.getTime().get(SECOND));
        // A time already past today moves to tomorrow; for example at 18:00 a 07:30 reminder is
        // set for 07:30 the next day.
        if (time.before(Calendar.getInstance())) {
            time.add(DAY_OF_MONTH, 1);
        }
        if (isRepeat) {
            // Repeating reminders fire about once a day at wall-clock time, with inexact delivery
            // allowed.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            // A one-shot alarm turns the wall-clock delay into an elapsed-realtime trigger; for
            // example a 13.5 hour delay gives elapsedRealtime() + 48,600,000 ms.
            long diffTime = time.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + diffTime, pendingIntent);
        }
    }
}
