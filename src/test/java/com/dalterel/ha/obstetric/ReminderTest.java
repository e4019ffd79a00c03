/*
 * Robolectric tests of the reminders: reminders are seeded straight into the app's database
 * through Utilities.handleReminder, the list, add and detail screens are built from intents, and
 * results are read from the reminders table, the list rows, the alarms each screen's AlarmManager
 * holds, and the notifications posted when alarms fire. Each test starts MainActivity first, and
 * every activity goes through start(), which records its controller so all of them are destroyed
 * after the test. A screen another one starts is built from the intent the shadow recorded. Rows
 * are read only after the main looper is idled and the list populated, which lets the list's
 * pending work finish first.
 */
package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.reminder.AddReminderActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.reminder.ReminderActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.reminder.ReminderDetailActivity;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Reminder;
import com.dalterel.ha.obstetric.models.classes.Type;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * J7-J11: the reminders list, add, edit, switch off and delete, and the notification. The list
 * is opened by its own intent from the main screen, as its Tools tile does (ToolsTest taps it)
 * and as the blood pressure and blood glucose screens open it (with a "type").
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Seven days, Monday first, all ticked.
     */
    private static final boolean[] EVERY_DAY = {true, true, true, true, true, true, true};

    /**
     * Every controller start() builds, in order; all are destroyed after the test.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    private Context mApp;
    private MainActivity mMain;
    /**
     * Type id 0 under the general name, the type the seeded reminders use unless a test passes
     * another.
     */
    private Type mGeneral;

    @Before
    public void startApp() {
        // Built first, as the context of the list's intents.
        mMain = start(MainActivity.class, null);
        mApp = RuntimeEnvironment.getApplication();
        mGeneral = new Type(0, mApp.getString(R.string.general), 0, 0);
    }

    @After
    public void destroyActivities() {
        // The list stays registered with EventBus until it is destroyed.
        for (ActivityController<?> controller : mControllers) {
            controller.destroy();
        }
    }

    private <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() runs the activity up to resumed and visible, with the intent passed in, null for
        // MainActivity.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T startNext(Activity from) {
        // The intent this activity last started; the class it names is built with that very
        // intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            // A class name that can't be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    private ReminderActivity openReminders(Type type) {
        Intent intent = new Intent(mMain, ReminderActivity.class);
        // With no type, the list shows all reminders; with one, as the blood pressure and blood
        // glucose screens pass it, only that type's.
        if (type != null) {
            intent.putExtra("type", type);
        }
        return start(ReminderActivity.class, intent);
    }

    private Reminder insert(String title, int hour, int minute, Type type, boolean[] days, boolean isOn) {
        Calendar time = Calendar.getInstance();
        // Month 1 is February in Calendar; the tests read back only the hour and minute.
        time.set(1970, 1, 1, hour, minute, 0);
        Reminder reminder = new Reminder(title, time, type);
        reminder.setDayOfWeeks(days);
        reminder.setIsOn(isOn);
        // INSERT returns the new row's id, kept on the object so tests can match alarms and
        // notifications to it.
        reminder.setId(Utilities.handleReminder(mApp, Enum.Operation.INSERT, reminder));
        return reminder;
    }

    private View row(Activity activity, int position) {
        ListView listView = activity.findViewById(R.id.list_view);
        // Idling runs the list's pending work, populateItems lays out child views from the
        // adapter, and getChildAt returns null past the last row.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(listView).populateItems();
        return listView.getChildAt(position);
    }

    private void clickRow(Activity activity, int position) {
        ListView listView = activity.findViewById(R.id.list_view);
        // The laid-out row at that position is passed in as the clicked view.
        listView.performItemClick(row(activity, position), position, 0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows of reminders, read as the list reads them. */
    private List<Reminder> rows() {
        List<Reminder> rows = new ArrayList<>();
        SQLiteDatabase db = mApp.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        // In id order, not the list's time order, and built as the list builds reminders, from the
        // cursor.
        Cursor c = db.rawQuery("SELECT * FROM reminders ORDER BY id", new String[]{});
        while (c.moveToNext()) {
            rows.add(new Reminder(c));
        }
        c.close();
        db.close();
        return rows;
    }

    /**
     * The alarms a screen set: under Robolectric each context's AlarmManager keeps its own.
     */
    private static ShadowAlarmManager alarms(Activity activity) {
        // Each activity is its own context, so each gets its own AlarmManager shadow and its own
        // scheduled alarms.
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private static void fireAll(Activity activity) {
        // Copied first, since firing alarms may change the scheduled list while it is walked.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms(activity).getScheduledAlarms())) {
            alarms(activity).fireAlarm(alarm);
        }
        // Runs whatever the firing posted, such as notifications, before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private static Reminder reminderOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The reminder travels in the alarm's PendingIntent as the serializable extra reminder;
        // the shadow gives back the saved intent.
        return (Reminder) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("reminder");
    }

    @Test
    public void j7ListShowsRemindersByTimeAndFiltersByType() {
        // No reminders yet, so the empty layout shows with the add hint.
        ReminderActivity empty = openReminders(null);
        View emptyLayout = empty.findViewById(R.id.empty_data_layout);
        assertEquals(View.VISIBLE, emptyLayout.getVisibility());
        assertEquals(mApp.getString(R.string.start_add_reminder), text(emptyLayout, R.id.title));

        // As BloodPressureActivity passes it.
        Type bloodPressure = new Type(1L, mApp.getString(R.string.blood_pressure), 0, 0);
        // Seeded out of time order, 9:30, 7:00 and 21:05, with the walk switched off; days 0 and 2
        // are Monday and Wednesday.
        insert("Vitamins", 9, 30, mGeneral, new boolean[]{true, false, true, false, false, false, false}, true);
        insert("Measure", 7, 0, bloodPressure, EVERY_DAY, true);
        insert("Walk", 21, 5, mGeneral, new boolean[7], false);

        ReminderActivity all = openReminders(null);
        // Without a type, the title is all reminders.
        assertEquals(mApp.getString(R.string.all_reminders), all.getSupportActionBar().getTitle());
        // With rows, the empty layout is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, all.findViewById(R.id.empty_data_layout).getVisibility());
        assertEquals(3, ((ListView) all.findViewById(R.id.list_view)).getCount());
        // Sorted by time, so 07:00 comes first; all seven days ticked show as Every day.
        View first = row(all, 0);
        assertEquals("07:00", text(first, R.id.time));
        assertEquals("Measure", text(first, R.id.title));
        assertEquals("Every day", text(first, R.id.repeat));
        assertTrue(((SwitchCompat) first.findViewById(R.id.switch_widget)).isChecked());
        View second = row(all, 1);
        assertEquals("09:30", text(second, R.id.time));
        // Only the ticked days are named, Monday first.
        assertEquals("Mon Wed", text(second, R.id.repeat));
        View third = row(all, 2);
        assertEquals("21:05", text(third, R.id.time));
        // The switched-off reminder shows its switch off.
        assertFalse(((SwitchCompat) third.findViewById(R.id.switch_widget)).isChecked());

        // With the blood pressure type, the title is the plain reminder string and only that
        // type's one row shows.
        ReminderActivity pressure = openReminders(bloodPressure);
        assertEquals(mApp.getString(R.string.reminder), pressure.getSupportActionBar().getTitle());
        assertEquals(1, ((ListView) pressure.findViewById(R.id.list_view)).getCount());
        assertEquals("Measure", text(row(pressure, 0), R.id.title));

        // A type with no reminders gets the empty layout with a hint of its own.
        ReminderActivity glucose = openReminders(new Type(2, mApp.getString(R.string.blood_glucose), 0, 0));
        emptyLayout = glucose.findViewById(R.id.empty_data_layout);
        assertEquals(View.VISIBLE, emptyLayout.getVisibility());
        assertEquals(mApp.getString(R.string.start_add_blood_glucose_reminder), text(emptyLayout, R.id.title));
    }

    @Test
    public void j8AddStoresListsAndSetsDailyAlarm() {
        ReminderActivity list = openReminders(null);
        // The add menu item starts AddReminderActivity, which startNext builds.
        shadowOf(list).clickMenuItem(R.id.action_add);
        AddReminderActivity add = startNext(list);

        TimePicker timePicker = add.findViewById(R.id.time_picker);
        timePicker.setCurrentHour(8);
        timePicker.setCurrentMinute(15);

        // Type: blood pressure, from the chooser.
        clickRow(add, 0);
        // Choice 1 of the type list is blood pressure, whose id 1 is checked on the stored row.
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(null, 1, 1);

        // A blank title keeps Add disabled.
        Toolbar toolbar = add.findViewById(R.id.toolbar);
        // Row 1 holds the title field, found by the row's detail id.
        EditText title = row(add, 1).findViewById(R.id.detail);
        // A lone space counts as blank; idling after each edit lets any posted menu update run
        // before the item is checked.
        title.setText(" ");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toolbar.getMenu().findItem(R.id.action_add).isEnabled());
        title.setText("Folic acid");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(R.id.action_add).isEnabled());

        // Repeat: Saturday and Sunday unticked.
        clickRow(add, 2);
        // Every day starts ticked, so clicking 5 and 6 unticks Saturday and Sunday and leaves
        // Monday to Friday.
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog ticks its rows as it shows them.
        shadowOf(days.getListView()).populateItems();
        days.getListView().performItemClick(null, 5, 5);
        days.getListView().performItemClick(null, 6, 6);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Mon Tue Wed Thu Fri", text(row(add, 2), R.id.detail));

        // Add saves the reminder and closes the screen.
        shadowOf(add).clickMenuItem(R.id.action_add);
        assertTrue(add.isFinishing());

        List<Reminder> rows = rows();
        assertEquals(1, rows.size());
        Reminder stored = rows.get(0);
        assertEquals("Folic acid", stored.getTitle());
        assertEquals(1, stored.getType().getId());
        assertEquals(8, stored.getTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(15, stored.getTime().get(Calendar.MINUTE));
        // Monday first: Saturday and Sunday are the two last entries.
        assertArrayEquals(new boolean[]{true, true, true, true, true, false, false}, stored.getDayOfWeeks());
        assertTrue(stored.getIsOn());

        // The list, left open, shows the new row without being built again.
        assertEquals("Folic acid", text(row(list, 0), R.id.title));

        // One alarm, set on the add screen's context: RTC_WAKEUP, repeating daily, first at 8:15,
        // and carrying the stored reminder's id.
        assertEquals(1, alarms(add).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(add).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(8, at(alarm.triggerAtTime).get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at(alarm.triggerAtTime).get(Calendar.MINUTE));
        assertEquals(stored.getId(), reminderOf(alarm).getId());
    }

    @Test
    public void j9EditPrefillsAndSavesRowAndAlarm() {
        // One reminder at 9:30, every day, switched on.
        insert("Vitamins", 9, 30, mGeneral, EVERY_DAY, true);
        ReminderActivity list = openReminders(null);
        clickRow(list, 0);
        ReminderDetailActivity detail = startNext(list);

        TimePicker timePicker = detail.findViewById(R.id.time_picker);
        // The time picker and title start from the stored reminder.
        assertEquals(9, (int) timePicker.getCurrentHour());
        assertEquals(30, (int) timePicker.getCurrentMinute());
        assertEquals("Vitamins", ((EditText) row(detail, 1).findViewById(R.id.detail)).getText().toString());

        timePicker.setCurrentHour(10);
        timePicker.setCurrentMinute(45);
        // Save writes the change and closes the detail screen.
        shadowOf(detail).clickMenuItem(R.id.action_save);
        assertTrue(detail.isFinishing());

        Reminder stored = rows().get(0);
        assertEquals(10, stored.getTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(45, stored.getTime().get(Calendar.MINUTE));
        // The still-open list shows the new time.
        assertEquals("10:45", text(row(list, 0), R.id.time));

        // One alarm on the detail screen's context, at the new time, whose reminder carries the
        // new hour too.
        assertEquals(1, alarms(detail).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(detail).getScheduledAlarms().get(0);
        assertEquals(10, at(alarm.triggerAtTime).get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at(alarm.triggerAtTime).get(Calendar.MINUTE));
        assertEquals(10, reminderOf(alarm).getTime().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void j10SwitchOffAndDeleteCancelTheirAlarms() {
        Reminder morning = insert("Morning", 8, 0, mGeneral, EVERY_DAY, true);
        Reminder evening = insert("Evening", 20, 0, mGeneral, EVERY_DAY, true);
        ReminderActivity list = openReminders(null);
        // Called for its idling, so the list's alarms are set before they are counted.
        row(list, 0);
        assertEquals(2, alarms(list).getScheduledAlarms().size());

        // Switch the morning one off: stored off, its alarm gone, the evening one's kept.
        ((SwitchCompat) row(list, 0).findViewById(R.id.switch_widget)).performClick();
        // Idles again after the click so its effects land before the checks.
        row(list, 0);
        assertFalse(rows().get(0).getIsOn());
        assertEquals(1, alarms(list).getScheduledAlarms().size());
        // The one alarm left is the evening reminder's.
        assertEquals(evening.getId(), reminderOf(alarms(list).getScheduledAlarms().get(0)).getId());

        // Swipe the evening one → delete → confirm.
        row(list, 1).findViewById(R.id.delete).performClick();
        // The delete dialog's own positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        row(list, 0);
        assertEquals(1, rows().size());
        assertEquals(morning.getId(), rows().get(0).getId());
        assertEquals(1, ((ListView) list.findViewById(R.id.list_view)).getCount());
        // The evening alarm is cancelled too, leaving none.
        assertTrue(alarms(list).getScheduledAlarms().isEmpty());
    }

    @Test
    public void j11AlarmPostsNotificationAndSwitchesOneOffOff() throws Exception {
        // No days ticked: both are one-off reminders.
        Reminder walk = insert("Take a walk", 16, 0, mGeneral, new boolean[7], true);
        Reminder water = insert("Drink water", 17, 0, mGeneral, new boolean[7], true);
        ReminderActivity list = openReminders(null);
        // Both rows laid out, so the list has set both alarms before they are read.
        row(list, 0);
        row(list, 1);

        // A one-off alarm uses elapsed real time rather than RTC with a daily interval.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(list).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        fireAll(list);

        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification's id is its reminder's id cast to int.
        Notification notification = shadowOf(manager).getNotification((int) walk.getId());
        assertNotNull(notification);
        assertEquals("Take a walk", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The one-off walk is stored switched off once it has fired.
        assertFalse(rows().get(0).getIsOn());

        // Each notification's tap opens the app, the second one's after the first one's was used.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The queue of started activities was emptied first, so exactly these two sends are read
        // back, in order.
        notification.contentIntent.send();
        shadowOf(manager).getNotification((int) water.getId()).contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receiverNotifiesOnlyOnTickedWeekdaysAndWithNotificationsOn() {
        // Monday first, as the reminders keep their days.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        boolean[] onlyToday = new boolean[7];
        onlyToday[today] = true;
        boolean[] allButToday = EVERY_DAY.clone();
        allButToday[today] = false;
        // One reminder ticked only for today and one ticked for every other day, both on.
        Reminder ticked = insert("Ticked", 8, 0, mGeneral, onlyToday, true);
        Reminder unticked = insert("Unticked", 9, 0, mGeneral, allButToday, true);
        ReminderActivity list = openReminders(null);
        row(list, 0);

        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Of the two reminders, only the one ticked for today posts a notification.
        fireAll(list);
        assertEquals(1, shadowOf(manager).size());
        assertNotNull(shadowOf(manager).getNotification((int) ticked.getId()));
        assertNull(shadowOf(manager).getNotification((int) unticked.getId()));

        // Notifications turned off in Setting: nothing, even on a ticked day.
        manager.cancelAll();
        // commit() writes at once, so the next firing already reads notifications as off.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("is_notifications", false).commit();
        fireAll(list);
        // No notification is posted, even for the reminder ticked today.
        assertEquals(0, shadowOf(manager).size());
        // Repeating reminders stay on.
        assertTrue(rows().get(0).getIsOn());
    }
}
