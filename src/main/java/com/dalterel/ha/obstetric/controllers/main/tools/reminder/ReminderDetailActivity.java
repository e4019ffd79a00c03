/*
 * Lets the user edit one reminder that arrives in the launching intent: the hour and minute come
 * from a time picker, and list rows open dialogs for the type and the repeat days. Each edit
 * changes the in-memory Reminder straight away and refreshes the adapter. The result is only
 * handed on when the save action is chosen: it goes to Utilities.handleReminder, is posted as a
 * HandleReminderEvent on the EventBus, and the alarm keyed by the reminder id is cancelled and
 * scheduled again before the screen closes. getData must build the type and day lists before the
 * adapter and dialogs use them.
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
import com.dalterel.ha.obstetric.models.classes.Enum;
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

public class ReminderDetailActivity extends AppCompatActivity {

    /**
     * Reminder read from the "reminder" extra, and every edit changes this object; onCreate reads
     * its time at once, so the launching intent is expected to carry it.
     */
    private Reminder mReminder;
    protected MyApplication myApplication;
    /**
     * Enabled state for the first menu item, applied in onPrepareOptionsMenu; it starts true and
     * only updateSaveButton changes it.
     */
    private boolean mIsEnable;
    private Toolbar mToolbar;
    private TimePicker mTimePicker;
    private ListView mListView;
    private ReminderDetailAdapter mReminderDetailAdapter;
    /**
     * Types built in getData with the array index as their id, so a dialog selection index is also
     * an index into this list.
     */
    private ArrayList<Type> mTypes;
    private ArrayList<String> mDayOfWeeks;
    /**
     * Type fixed by the caller; when it is non-null, clicking the type row does nothing.
     */
    private Type mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_detail);

        if (getIntent() != null) {
            mReminder = (Reminder) getIntent().getSerializableExtra("reminder");
            mType = (Type) getIntent().getSerializableExtra("type");
        }

        myApplication = (MyApplication) getApplication();
        mIsEnable = true;
        // Must run before the adapter is built below, because the adapter and both dialogs read
        // mTypes and mDayOfWeeks.
        getData();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.reminder_detail));

        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        mListView = (ListView) findViewById(R.id.list_view);

        mTimePicker.setIs24HourView(true);
        // The listener is attached only after these initial values are set, so loading the picker
        // does not rewrite the reminder's time.
        mTimePicker.setCurrentHour(mReminder.getTime().get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mReminder.getTime().get(Calendar.MINUTE));
        Utilities.setTimePickerDividerColor(getApplicationContext(), mTimePicker, R.color.colorPrimary);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                updateTime(hourOfDay, minute);
            }
        });

        mReminderDetailAdapter = new ReminderDetailAdapter(ReminderDetailActivity.this, mTypes, mReminder);
        mListView.setAdapter(mReminderDetailAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the type row and position 2 is the repeat row; clicks on any other
                // position do nothing.
                switch (position) {
                    case 0: {
                        // The type can only be changed when it was not fixed by the caller
                        if (mType == null) {
                            // indexOf depends on how Type defines equality; a result of -1 opens
                            // the dialog with no item preselected.
                            int i = mTypes.indexOf(mReminder.getType());
                            AlertDialog dialog = new AlertDialog.Builder(ReminderDetailActivity.this, R.style.MyDialogTheme)
                                    .setTitle(R.string.type)
                                    .setSingleChoiceItems(Utilities.getCharSequencesFromArrayList(mTypes), i, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The labels come from mTypes in the same order, so
                                            // which is a valid index into mTypes.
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
                            dialog.show();
                            Utilities.setDialogDividerColor(ReminderDetailActivity.this, dialog, R.color.colorPrimary);
                        }
                        break;
                    }
                    case 2: {
                        // A copy, so the dialog's ticks change only this array; OK hands it to
                        // updateDayOfWeeks, and Cancel leaves the reminder unchanged.
                        final boolean[] checkedItems = new boolean[mReminder.getDayOfWeeks().length];
                        for (int i = 0; i < mReminder.getDayOfWeeks().length; i++)
                            checkedItems[i] = mReminder.getDayOfWeeks()[i];
                        AlertDialog dialog = new AlertDialog.Builder(ReminderDetailActivity.this, R.style.MyDialogTheme)
                                .setTitle(R.string.repeat)
                                .setMultiChoiceItems(Utilities.getCharSequencesFromArrayList(mDayOfWeeks), checkedItems,
                                        new DialogInterface.OnMultiChoiceClickListener() {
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
                                        updateDayOfWeeks(checkedItems);
                                    }
                                })
                                .create();
                        dialog.show();
                        Utilities.setDialogDividerColor(ReminderDetailActivity.this, dialog, R.color.colorPrimary);
                        break;
                    }
                }
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the application's chosen language before the activity's
        // resources are used.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_reminder, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the save action is the first item in menu_edit_reminder.
        MenuItem saveItem = menu.getItem(0);
        saveItem.setEnabled(mIsEnable);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                // The reminder is passed on with an UPDATE operation, then posted on the EventBus
                // so subscribers can refresh.
                Utilities.handleReminder(getApplicationContext(), Enum.Operation.UPDATE, mReminder);
                EventBus.getDefault().post(new HandleReminderEvent(Enum.Operation.UPDATE, mReminder));

                // The broadcast for this reminder id is cancelled before a new one is scheduled
                // from the edited time and days.
                deleteReminderInNotification(mReminder);
                addReminderInNotification(mReminder);
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables save only for non-blank text: null gives "" and "  " trims to empty, so both disable
     * it, while "a" enables it. invalidateOptionsMenu makes onPrepareOptionsMenu run again to
     * apply the change.
     */
    public void updateSaveButton(CharSequence s) {
        String text = "";
        if (s != null)
            text = String.valueOf(s);

        if (text != null && text.trim().length() != 0)
            mIsEnable = true;
        else
            mIsEnable = false;

        this.invalidateOptionsMenu();
    }

    private void getData() {
        mTypes = new ArrayList<>();
        // Each Type gets its array index as id and zero for its last two arguments.
        String[] typeValues = getResources().getStringArray(R.array.reminder_type_list_values);
        for (int i = 0; i < typeValues.length; i++)
            mTypes.add(new Type(i, typeValues[i], 0, 0));

        mDayOfWeeks = new ArrayList<>();
        String[] dayOfWeekValues = getResources().getStringArray(R.array.day_of_week_list_values);
        for (int i = 0; i < dayOfWeekValues.length; i++)
            mDayOfWeeks.add(dayOfWeekValues[i]);
    }

    private void updateTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // The date part is set to a fixed day, so only hour and minute vary; seconds are zeroed,
        // but milliseconds keep whatever Calendar.getInstance returned.
        calendar.set(1970, 1, 1, hour, minute, 0);
        mReminder.setTime(calendar);
        mReminderDetailAdapter.notifyDataSetChanged();
    }

    private void updateType(int position) {
        // position comes from the dialog and matches the order of mTypes.
        mReminder.setType(mTypes.get(position));
        mReminderDetailAdapter.notifyDataSetChanged();
    }

    private void updateDayOfWeeks(boolean[] days) {
        mReminder.setDayOfWeeks(days);
        mReminderDetailAdapter.notifyDataSetChanged();
    }

    private void deleteReminderInNotification(Reminder reminder) {
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, ReminderReceiver.class);
        // The request code is the reminder id cast to int, so an id beyond the int range is
        // truncated here.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pendingIntent);
    }

    private void addReminderInNotification(Reminder reminder) {
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, ReminderReceiver.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The whole reminder travels as an extra, so the receiver gets the edited values.
        intent.putExtra("reminder", reminder);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        boolean isRepeat = false;
        // isRepeat is true if any day is ticked; for example, only Monday ticked still gives true.
        for (int i = 0; i < reminder.getDayOfWeeks().length; i++)
            isRepeat = isRepeat | reminder.getDayOfWeeks()[i];

        // Today's date with the reminder's hour, minute and second; milliseconds stay as they were
        // now.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, reminder.getTime().get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, reminder.getTime().get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, reminder.getTime().get(Calendar.SECOND));

        // Moves a past time to tomorrow; for example, at 18:30 a 07:15 reminder becomes 07:15 the
        // next day.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        if (isRepeat) {
            // Repeating alarms are set with a one-day interval from the first trigger; the ticked
            // days themselves are not used when scheduling here.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            // Turns the wall-clock target into an offset for the elapsed-realtime clock; a target
            // two hours away gives 7,200,000 ms added to elapsedRealtime.
            long delay = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
        }
    }

}
