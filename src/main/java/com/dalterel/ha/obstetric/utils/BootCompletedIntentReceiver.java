/*
 * Restores alarms after the device restarts, since AlarmManager drops them on reboot. On the boot
 * broadcast it reads the reminder and event rows from the app's SQLite database. It schedules each
 * switched-on reminder and each event with a nonzero alert still ahead, then re-registers the
 * daily photo alarm. Reminders go to ReminderReceiver, events to AlertReceiver and the photo alarm
 * to PhotoNotificationReceiver, each with a request code that identifies it.
 */
package com.dalterel.ha.obstetric.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.dalterel.ha.obstetric.models.classes.Event;
import com.dalterel.ha.obstetric.models.classes.Reminder;

import java.util.ArrayList;
import java.util.Calendar;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

    /**
     * Scales event ids into request codes the same way AlertReceiver does, e.g. event 3 gives
     * 300000.
     */
    private static final int REQUEST_CODE_MULTIPLIER = 100000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            setReminderAlarm(context);
            setEventAlarm(context);
            setPhotoAlarm(context);
        }
    }

    // Adding the reminder or notification in alarm manager; a switched-off one stays off, as in
    // the reminders' own screens
    private void setReminderAlarm(Context context) {
        for (Reminder reminder : getReminders(context))
            if (reminder.getIsOn())
                addReminderInNotification(context, reminder);
    }

    // Getting all the reminders
    private ArrayList<Reminder> getReminders(Context context) {
        ArrayList<Reminder> reminders = new ArrayList<Reminder>();
        // Opens the database named by MyApplication and builds one Reminder per row, closing the
        // cursor and the database before returning. An empty table yields an empty list, so
        // nothing is scheduled.
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT * FROM reminders", new String[]{});
        while (cursor.moveToNext())
            reminders.add(new Reminder(cursor));
        cursor.close();
        db.close();
        return reminders;
    }

    // Adding the notification in alarm manager
    private void addReminderInNotification(Context context, Reminder reminder) {
        // Becomes true if any entry of getDayOfWeeks() is true; with none set, the reminder gets a
        // one-shot alarm.
        boolean isRepeat = false;
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ReminderReceiver.class);
        i.setAction(Intent.ACTION_VIEW);
        i.putExtra("reminder", reminder);
        // The request code is the reminder id, so rescheduling the same reminder finds the same
        // PendingIntent; FLAG_UPDATE_CURRENT swaps in the fresh extras, and the new alarm replaces
        // the old one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) reminder.getId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        for (int j = 0; j < reminder.getDayOfWeeks().length; j++)
            isRepeat |= reminder.getDayOfWeeks()[j];
        // Today at the reminder's hour, minute and second; if that moment has passed it moves to
        // tomorrow, e.g. at 10:00 a reminder for 08:30 is set for 08:30 the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, reminder.getTime().get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, reminder.getTime().get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, reminder.getTime().get(Calendar.SECOND));
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.DATE, 1);
        if (isRepeat) {
            // The alarm recurs every day at that time; the inexact form lets the system shift
            // delivery to batch wakeups.
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            // Getting the difference in milliseconds from dates
            long differenceInMilliseconds = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            // Converts the wall-clock target into an elapsed-realtime deadline, e.g. a target two
            // hours ahead fires at elapsedRealtime() + 7,200,000 ms.
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + differenceInMilliseconds, pendingIntent);
        }
    }

    // Adding the calendar event or notification in alarm manager
    private void setEventAlarm(Context context) {
        // Every event row is passed on; the check for a missing or past alert happens in
        // addAlertInNotification.
        for (Event event : getEvents(context))
            addAlertInNotification(context, event);
    }

    // Getting all the events
    private ArrayList<Event> getEvents(Context context) {
        ArrayList<Event> events = new ArrayList<Event>();
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT * FROM events", new String[]{});
        while (cursor.moveToNext())
            events.add(new Event(cursor));
        cursor.close();
        db.close();
        return events;
    }

    // Adding alert in notification
    private void addAlertInNotification(Context context, Event event) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlertReceiver.class);
        i.setAction(Intent.ACTION_VIEW);
        i.putExtra("event", event);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) event.getId() * REQUEST_CODE_MULTIPLIER, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // Works on a copy of the event's time, so the subtraction below leaves the event's own
        // calendar untouched.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(event.getCalendar().getTimeInMillis());
        // The alert fires getTimeBefore() minutes ahead of the event, e.g. 30 before a 14:00 event
        // gives 13:30.
        calendar.add(Calendar.MINUTE, (int) -event.getAlert().getTimeBefore());
        // Getting the difference in milliseconds from dates
        long differenceInMilliseconds = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        // As the schedule's screens do: no alarm for an event without an alert, nor for an alert
        // whose moment has passed (AlarmManager would fire it at once).
        if (event.getAlert().getTimeBefore() != 0 && differenceInMilliseconds > 0)
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + differenceInMilliseconds, pendingIntent);
    }

    // Adding the notification of photo in alarm manager; also the first setting, at the app's
    // start (MainActivity)
    public static void setPhotoAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PhotoNotificationReceiver.class);
        intent.setAction(Intent.ACTION_VIEW);

        // A fixed request code, so every call addresses the same PendingIntent; cancelling it
        // first clears the alarm left by an earlier call, at boot or at app start, before it is
        // re-added.
        PendingIntent sender = PendingIntent.getBroadcast(context, Integer.MAX_VALUE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(sender);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.MAX_VALUE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first firing is tomorrow at 09:00:00.000 even if today's 09:00 is still ahead, e.g.
        // a call on Monday at 07:00 starts on Tuesday; after that it repeats roughly daily.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
