/*
 * Robolectric tests that drive the antenatal schedule, its add and detail screens and the alert
 * receiver through taps, menu items and dialogs, then check the events table, the list's rows, the
 * alarms set and the notifications posted. Each test starts the main screen first, and every
 * activity is started through one helper that records its controller so that the teardown can
 * destroy it. Events are inserted directly through the app's own event handling and read back with
 * a raw query, so the screens and the stored rows can be checked against each other. Helpers idle
 * the main looper before reading views, so that posted layout, adapter and dialog work has run.
 */
package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.schedule.AddEventActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.schedule.EventDetailActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.schedule.ScheduleActivity;
import com.dalterel.ha.obstetric.models.classes.Alert;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Event;
import com.dalterel.ha.obstetric.models.classes.Type;
import com.dalterel.ha.obstetric.utils.AlertReceiver;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * J21-J24: the antenatal checkup schedule, adding, editing and deleting an event, and its alert.
 * The schedule is opened by its own intent from the main screen, as its Tools tile does (ToolsTest
 * taps it).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Read once when the class loads; dates are built relative to it, so the events fall in last
     * year, next year or two years ago whenever the tests run.
     */
    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Filled by start(), so that destroyActivities reaches every screen a test opened, including
     * those from startNext.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    private Context mApp;
    private MainActivity mMain;

    @Before
    public void startApp() {
        // The main screen is started first, so that openSchedule builds its intent from it as the
        // main screen does.
        mMain = start(MainActivity.class, null);
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void destroyActivities() {
        // The schedule stays registered with EventBus until it is destroyed.
        for (ActivityController<?> controller : mControllers) {
            // Controllers are destroyed in the order they were started.
            controller.destroy();
        }
    }

    private <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, resume and to visible, so its views
        // and menu exist on return.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T startNext(Activity from) {
        // getNextStartedActivity hands back the last intent started from this activity and removes
        // it. The caller must already have made it start one, or the intent here is null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's own component, so the new screen gets the very
            // intent with its extras.
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private ScheduleActivity openSchedule() {
        return start(ScheduleActivity.class, new Intent(mMain, ScheduleActivity.class));
    }

    /** The event types as the screens build them from the arrays; index 3 is the OGTT. */
    private Type type(int index) {
        // Builds a Type from three resource arrays read at the same index: the name, the colour,
        // and the drawable id, which is 0 when the entry has none.
        return new Type(index, mApp.getResources().getStringArray(R.array.event_type_list_values)[index],
                mApp.getResources().getIntArray(R.array.event_type_color_list_values)[index],
                mApp.getResources().obtainTypedArray(R.array.event_type_drawable_list_values).getResourceId(index, 0));
    }

    private static Calendar date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Months count from 0, and seconds and milliseconds are zeroed. For example, date(y, 4, 8,
        // 14, 30) is 8 May at 14:30:00.000.
        calendar.set(year, month, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private Event insert(String title, Calendar time, int typeIndex, Alert alert) {
        // Every inserted event has the location "Clinic" and empty notes.
        Event event = new Event(title, "Clinic", type(typeIndex), time, alert, "");
        // The id that handleEvent returns for an INSERT is set on the event, so later asserts and
        // notification ids can use it.
        event.setId(Utilities.handleEvent(mApp, Enum.Operation.INSERT, event));
        return event;
    }

    private static Alert noAlert() {
        // Alert id 0 with 0 as its last value. The tests pass it where the event's own alert is
        // not what is being checked.
        return new Alert(0, "None", 0);
    }

    /** The rows of events, read as the schedule reads them. */
    private List<Event> rows() {
        List<Event> rows = new ArrayList<>();
        // Opens the database file the app uses, by its name. ORDER BY id returns the rows in
        // insertion order.
        SQLiteDatabase db = mApp.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("SELECT * FROM events ORDER BY id", new String[]{});
        while (c.moveToNext()) {
            // The Event constructor reads the cursor's current row.
            rows.add(new Event(c));
        }
        c.close();
        db.close();
        return rows;
    }

    private static RecyclerView list(ScheduleActivity schedule) {
        // Idling first lets pending adapter updates and layout run, so the view reflects the
        // latest data.
        shadowOf(Looper.getMainLooper()).idle();
        return schedule.findViewById(R.id.recycler_view);
    }

    private static View card(ScheduleActivity schedule, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers scroll to the position first.
        return list(schedule).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A finger's tap on the list's row at an adapter position, scrolled into view; a second later,
     * so that two taps are not taken for a double tap.
     */
    private static void tap(ScheduleActivity schedule, int position) {
        // Scrolling first makes sure the row has a view holder, which card() needs.
        list(schedule).scrollToPosition(position);
        View row = card(schedule, position);
        // getLeft and getTop are relative to the list, the same coordinates the events below are
        // dispatched in.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down and up come 50 ms apart at the same point, so the list sees a tap and not a
        // long press or a drag.
        list(schedule).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list(schedule).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the clock one second keeps the next tap from being read as the second half of
        // a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View row(Activity activity, int listId, int position) {
        ListView listView = activity.findViewById(listId);
        shadowOf(Looper.getMainLooper()).idle();
        // populateItems makes the ListView create its child views. getChildAt takes a child index,
        // which equals the adapter position only while the list shows its first item at the top.
        shadowOf(listView).populateItems();
        return listView.getChildAt(position);
    }

    private static void clickRow(Activity activity, int listId, int position) {
        ListView listView = activity.findViewById(listId);
        // performItemClick calls the list's item click listener with this row, as a tap would.
        listView.performItemClick(row(activity, listId, position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void chooseInLatestDialog(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the dialog list's item at index, with no view, picks that choice. Idling then
        // runs the dialog's dismissal and the screen's callback.
        dialog.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarms a screen set: under Robolectric each context's AlarmManager keeps its own. */
    private static ShadowAlarmManager alarms(Activity activity) {
        // Assertions must read the same activity that set the alarm, which is why j23 copies an
        // alarm to the screen that deletes.
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** The wall-clock time an elapsed-realtime alarm goes off at. */
    private static long wallTime(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Wall time now plus the delay still to go. For example, with elapsed now at 4,000 ms and
        // the trigger at 10,000 ms, the alarm goes off 6,000 ms after the current wall time.
        return System.currentTimeMillis() + alarm.triggerAtTime - SystemClock.elapsedRealtime();
    }

    private static Event eventOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm's PendingIntent carries the Event as the serializable extra "event".
        return (Event) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("event");
    }

    @Test
    public void j21ScheduleGroupsEventsByYearInTypeColoursAndOpensAtTheLatestPastOne() {
        // With no events, the schedule shows its empty layout and the adapter has no items.
        ScheduleActivity empty = openSchedule();
        assertEquals(mApp.getString(R.string.antenatal_checkup), empty.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_data_layout).getVisibility());
        assertEquals(0, list(empty).getAdapter().getItemCount());

        // Two checkups next year and eight scans last year.
        insert("Booking visit", date(THIS_YEAR + 1, 0, 10, 9, 0), 0, noAlert());
        insert("Checkup", date(THIS_YEAR + 1, 1, 10, 9, 0), 0, noAlert());
        for (int day = 1; day <= 8; day++) {
            insert("Scan " + day, date(THIS_YEAR - 1, 4, day, 14, 30), 1, noAlert());
        }

        ScheduleActivity schedule = openSchedule();
        // The empty layout is made INVISIBLE, not GONE, once there are events.
        assertEquals(View.INVISIBLE, schedule.findViewById(R.id.empty_data_layout).getVisibility());
        // Newest first, a header before each year: H, e0, e1, H, e2 ... e9.
        assertEquals(12, list(schedule).getAdapter().getItemCount());

        // It opens at the latest event dated before tomorrow; its year's header is just above.
        LinearLayoutManager layoutManager = (LinearLayoutManager) list(schedule).getLayoutManager();
        // Position 4 is Scan 8: header, Booking visit and Checkup for next year take positions 0
        // to 2, and last year's header takes 3. Scan 8, dated 8 May, is the newest of last year's
        // scans.
        assertEquals(4, layoutManager.findFirstVisibleItemPosition());
        View scan = card(schedule, 4);
        assertEquals("Scan 8", text(scan, R.id.title));
        // The day is padded to two digits and the month is an upper-case abbreviation.
        assertEquals("08", text(scan, R.id.day));
        assertEquals("MAY", text(scan, R.id.month));
        // The time comes first in the row's time text, followed by a comma and more text.
        assertTrue(text(scan, R.id.time).startsWith("14:30, "));
        // The card's background is the colour of the event's type, here type 1.
        assertEquals(type(1).getColor(), ((CardView) scan.findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());

        list(schedule).scrollToPosition(3);
        // The header for last year sits just above the row the list opened at.
        assertEquals(String.valueOf(THIS_YEAR - 1), text(card(schedule, 3), R.id.section_text));
        list(schedule).scrollToPosition(0);
        // The top header is next year's, since the newest year comes first.
        assertEquals(String.valueOf(THIS_YEAR + 1), text(card(schedule, 0), R.id.section_text));
        View checkup = card(schedule, 1);
        assertEquals("Checkup", text(checkup, R.id.title));
        assertEquals(type(0).getColor(), ((CardView) checkup.findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void yearHeadersAndEventsMapToTheirRowsWithThreeYears() {
        // Four events over three years: next year, two last year in different months, and one two
        // years ago.
        Event e0 = insert("Next year", date(THIS_YEAR + 1, 5, 1, 10, 0), 0, noAlert());
        Event e1 = insert("Last year, late", date(THIS_YEAR - 1, 8, 1, 10, 0), 1, noAlert());
        Event e2 = insert("Last year, early", date(THIS_YEAR - 1, 2, 1, 10, 0), 2, noAlert());
        Event e3 = insert("Two years ago", date(THIS_YEAR - 2, 5, 1, 10, 0), 3, noAlert());
        ScheduleActivity schedule = openSchedule();
        // The list opens at the latest past event, so it is scrolled back to the top before
        // position 0 is tapped.
        list(schedule).scrollToPosition(0);

        // Rows: H, e0, H, e1, e2, H, e3. A header opens nothing; an event opens its own detail.
        Event[] rows = {null, e0, null, e1, e2, null, e3};
        assertEquals(rows.length, list(schedule).getAdapter().getItemCount());
        for (int position = 0; position < rows.length; position++) {
            // tap() scrolls each position into view first, so rows below the visible part can be
            // reached.
            tap(schedule, position);
            // The intent is removed once read, so a header tap that starts nothing gives null
            // here.
            Intent started = shadowOf(schedule).getNextStartedActivity();
            if (rows[position] == null) {
                assertNull("header at " + position, started);
            } else {
                assertNotNull("event at " + position, started);
                assertEquals(EventDetailActivity.class.getName(), started.getComponent().getClassName());
                // The detail screen is handed the tapped event as the serializable extra "event".
                Event opened = (Event) started.getSerializableExtra("event");
                assertEquals("event at " + position, rows[position].getTitle(), opened.getTitle());
            }
        }
    }

    @Test
    public void j22AddStoresEventListsItAndSetsItsAlarm() {
        // My hospital, chosen in the hospital information: its address is the default location.
        SQLiteDatabase db = mApp.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        ContentValues hospital = new ContentValues();
        hospital.put("id", 7);
        hospital.put("name", "Queen Mary Hospital");
        hospital.put("address", "102 Pok Fu Lam Road");
        hospital.put("phone", "2255 3838");
        db.insert("hospitals", null, hospital);
        db.close();
        MyApplication.getInstance().setMyHospitalId(7);

        ScheduleActivity schedule = openSchedule();
        // The Add menu item on the schedule starts AddEventActivity, which startNext then builds.
        shadowOf(schedule).clickMenuItem(R.id.action_add);
        AddEventActivity add = startNext(schedule);
        assertEquals(mApp.getString(R.string.new_event), add.getSupportActionBar().getTitle());
        // Row 1 of the detail list is the location; row 0 is the type and row 2 the title.
        assertEquals("102 Pok Fu Lam Road",
                ((EditText) row(add, R.id.detail_list_view, 1).findViewById(R.id.detail)).getText().toString());

        // Type: the OGTT, whose note shows.
        clickRow(add, R.id.detail_list_view, 0);
        // The type row opens a list dialog titled with the Type string.
        assertEquals(mApp.getString(R.string.type), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // Choice 3 is the OGTT, as in type(3).
        chooseInLatestDialog(3);
        assertEquals(type(3).getName(), text(row(add, R.id.detail_list_view, 0), R.id.detail));
        // The OGTT note is shown once the OGTT type is picked.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ogtt_note).getVisibility());

        // A blank title keeps Add disabled.
        Toolbar toolbar = add.findViewById(R.id.toolbar);
        EditText title = row(add, R.id.detail_list_view, 2).findViewById(R.id.detail);
        // A title of only whitespace counts as blank for the Add item.
        title.setText(" ");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toolbar.getMenu().findItem(R.id.action_add).isEnabled());
        title.setText("Glucose test");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(R.id.action_add).isEnabled());

        // Date, then time.
        clickRow(add, R.id.other_list_view, 0);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March, since months count from 0.
        datePicker.updateDate(THIS_YEAR + 1, 2, 14);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Alert: 30 minutes before.
        clickRow(add, R.id.other_list_view, 1);
        // Choice 2 in the alert dialog is 30 minutes before; it is stored as alert id 2.
        chooseInLatestDialog(2);
        assertEquals(mApp.getString(R.string.alert_30_minutes), text(row(add, R.id.other_list_view, 1), R.id.detail));

        ((EditText) add.findViewById(R.id.notes)).setText("Fast from midnight");
        shadowOf(add).clickMenuItem(R.id.action_add);
        // Adding finishes the add screen.
        assertTrue(add.isFinishing());

        List<Event> rows = rows();
        assertEquals(1, rows.size());
        Event stored = rows.get(0);
        assertEquals("Glucose test", stored.getTitle());
        assertEquals("102 Pok Fu Lam Road", stored.getLocation());
        // The stored type id matches the chosen index, 3.
        assertEquals(3, stored.getType().getId());
        // To the minute: the screen keeps the milliseconds of the moment it opened.
        assertEquals(date(THIS_YEAR + 1, 2, 14, 9, 30).getTimeInMillis() / 60000, stored.getCalendar().getTimeInMillis() / 60000);
        assertEquals(2, stored.getAlert().getId());
        assertEquals("Fast from midnight", stored.getNotes());

        // The schedule, still open underneath, lists the new event at position 1, below its year
        // header, without being reopened.
        assertEquals("Glucose test", text(card(schedule, 1), R.id.title));

        // One alarm, for this event (its own id and request code), 30 minutes before it.
        assertEquals(1, alarms(add).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(add).getScheduledAlarms().get(0);
        // The alarm uses elapsed realtime, so wallTime converts it for the comparison.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(stored.getId(), eventOf(alarm).getId());
        // The request code is the event id times 100,000. For example, id 1 gives 100,000.
        assertEquals((int) stored.getId() * 100000, shadowOf(alarm.operation).getRequestCode());
        long expected = stored.getCalendar().getTimeInMillis() - 30 * 60 * 1000L;
        // Five seconds of slack allows for time passing during the test.
        assertTrue(Math.abs(wallTime(alarm) - expected) < 5000);
    }

    @Test
    public void j23DetailSavesChangesAndDeleteRemovesEventAndAlarm() {
        // The event starts with alert id 3, shown on the detail screen as one hour before.
        Event event = insert("Checkup", date(THIS_YEAR + 1, 6, 1, 11, 0), 0, new Alert(3, "1 hour before", 60));
        ScheduleActivity schedule = openSchedule();
        // Position 1 is the event, below its year header at 0.
        tap(schedule, 1);
        EventDetailActivity detail = startNext(schedule);

        assertEquals(mApp.getString(R.string.event_detail), detail.getSupportActionBar().getTitle());
        // As on the add screen, row 2 of the detail list holds the title and row 1 the location.
        EditText title = row(detail, R.id.detail_list_view, 2).findViewById(R.id.detail);
        assertEquals("Checkup", title.getText().toString());
        assertEquals("Clinic", ((EditText) row(detail, R.id.detail_list_view, 1).findViewById(R.id.detail)).getText().toString());
        assertEquals(mApp.getString(R.string.alert_1_hour), text(row(detail, R.id.other_list_view, 1), R.id.detail));

        title.setText("Second checkup");
        clickRow(detail, R.id.other_list_view, 1);
        // Choice 1 is stored as alert id 1, which sets the alarm 15 minutes before the event.
        chooseInLatestDialog(1);
        shadowOf(detail).clickMenuItem(R.id.action_save);
        assertTrue(detail.isFinishing());

        Event stored = rows().get(0);
        assertEquals("Second checkup", stored.getTitle());
        // The saved row has the new alert id, and the open schedule shows the new title.
        assertEquals(1, stored.getAlert().getId());
        assertEquals("Second checkup", text(card(schedule, 1), R.id.title));
        // Saving leaves a single alarm on the detail screen's AlarmManager, carrying the renamed
        // event.
        assertEquals(1, alarms(detail).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(detail).getScheduledAlarms().get(0);
        assertEquals("Second checkup", eventOf(alarm).getTitle());
        // With the event at 11:00, the alarm is due at 10:45, within five seconds.
        assertTrue(Math.abs(wallTime(alarm) - (event.getCalendar().getTimeInMillis() - 15 * 60 * 1000L)) < 5000);

        tap(schedule, 1);
        EventDetailActivity again = startNext(schedule);
        // A phone has one AlarmManager for all screens; here the saved alarm is handed on to the
        // screen that deletes.
        ((AlarmManager) again.getSystemService(Context.ALARM_SERVICE)).set(alarm.type, alarm.triggerAtTime, alarm.operation);

        // Delete asks for confirmation first; the dialog's positive button carries it out.
        again.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertTrue(rows().isEmpty());
        // With its only event gone, the open schedule shows the empty layout again.
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.empty_data_layout).getVisibility());
        // The alarm copied to this screen is cancelled as part of the delete.
        assertTrue(alarms(again).getScheduledAlarms().isEmpty());
    }

    @Test
    public void j24AlertPostsNotificationUnlessNotificationsAreOff() throws Exception {
        // Created with no alert; the alert is then set on the detail screen with choice 4, so
        // saving sets an alarm.
        Event event = insert("Ultrasound", date(THIS_YEAR + 1, 3, 1, 15, 0), 1, noAlert());
        ScheduleActivity schedule = openSchedule();
        tap(schedule, 1);
        EventDetailActivity detail = startNext(schedule);
        clickRow(detail, R.id.other_list_view, 1);
        chooseInLatestDialog(4);
        shadowOf(detail).clickMenuItem(R.id.action_save);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(detail).getScheduledAlarms().get(0);

        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing the alarm delivers its PendingIntent. Idling lets the receiver post its
        // notification.
        alarms(detail).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification id is the event id times 100,000, the same number as the alarm's
        // request code.
        Notification notification = shadowOf(manager).getNotification((int) event.getId() * 100000);
        assertNotNull(notification);
        // The notification's text is the event's title, and tapping it opens MainActivity.
        assertEquals("Ultrasound", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second event's alert: each tap opens the app, the second one's after the first one's.
        Event other = insert("Blood test", date(THIS_YEAR + 1, 3, 2, 9, 0), 1, noAlert());
        // The receiver is called directly with an intent carrying the second event as "event",
        // without an alarm.
        new AlertReceiver().onReceive(mApp, new Intent(Intent.ACTION_VIEW).putExtra("event", other));
        // Clears the activities started so far, so that the two checks below see only what the two
        // sends start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        notification.contentIntent.send();
        // Sending the second notification's intent after the first one's starts a second
        // MainActivity.
        shadowOf(manager).getNotification((int) other.getId() * 100000).contentIntent.send();
        // Read in order: the first send's activity, then the second's.
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Notifications turned off in Setting: nothing.
        manager.cancelAll();
        // commit() writes the preference synchronously, so the receiver reads false straight away.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("is_notifications", false).commit();
        // Sending the first alarm's PendingIntent again reaches the receiver, which posts nothing
        // while "is_notifications" is false.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
    }
}
