/*
 * Drives the blood pressure screens end to end under Robolectric, with no user involved. Readings
 * are put in place through the app's own insert path, the chart is opened over the main screen,
 * and each later screen is reached by taking the intent the previous one started and passing it to
 * open. Results are checked in the widgets and, through a separate handle on the app database, in
 * the blood_pressures table ordered by time. Every controller goes into one shared list that the
 * teardown destroys. The main looper is idled after each action so that posted work, such as
 * follow-up dialogs and redraws, has run before anything is asserted.
 */
package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.pressure.AddBloodPressureActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.pressure.BloodPressureActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.pressure.BloodPressureDataActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.pressure.BloodPressureDetailActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.reminder.ReminderActivity;
import com.dalterel.ha.obstetric.models.classes.BloodPressure;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Type;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * J12-J16: the blood pressure chart, adding a reading, the list of all readings, editing and
 * deleting one, and the reminders link; then the warning bands and the replace of a reading at
 * the same time. The chart is started by its own intent, as its Tools tile does (ToolsTest taps it).
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureTest {

    /**
     * Holds every controller created through open or openChart, in the order they were opened, so
     * the teardown reaches each screen a test opened.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    // The screens stay subscribed to the shared EventBus until they are destroyed.
    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : mControllers) {
            // Going through pause and stop before destroy follows the real lifecycle order, so
            // teardown work placed in onPause or onStop runs as well.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds and fully starts the screen named by activityClass from a parcelled copy of the
     * intent, records its controller for teardown, and returns the resumed activity once its
     * posted work has run.
     */
    private <T extends android.app.Activity> T open(Class<T> activityClass, Intent intent) {
        // The extras cross a parcel, as between processes on a phone, so each screen holds its own copy.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // buildActivity would construct activityClass whatever the intent named, so this check is
        // what proves the tapped control really targeted this screen.
        assertEquals(activityClass.getName(), copy.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and makes the window visible, so views
        // are attached when the caller inspects them.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, copy).setup();
        mControllers.add(controller);
        // Lets work posted during startup, such as list population, finish before the caller reads
        // any view.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The main screen is started first and stays alive beneath the chart, as when the chart is
     * reached from the app's own navigation.
     */
    private BloodPressureActivity openChart() {
        mControllers.add(Robolectric.buildActivity(MainActivity.class).setup());
        Context app = RuntimeEnvironment.getApplication();
        return open(BloodPressureActivity.class, new Intent(app, BloodPressureActivity.class));
    }

    /**
     * Returns a time the given number of days before now, at the given hour and minute, with
     * seconds and milliseconds zeroed. It can then equal exactly a time chosen in the pickers,
     * which work to the minute. For example, daysAgo(1, 9, 41) is yesterday at 09:41:00.000.
     */
    private static Calendar daysAgo(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Inserts through the same utility call the screens use, so a reading stored here looks to the
     * chart and list just like one that was added by hand.
     */
    private static void store(int systolic, int diastolic, Calendar calendar) {
        Utilities.handleBloodPressure(RuntimeEnvironment.getApplication(), Enum.Operation.INSERT,
                new BloodPressure(systolic, diastolic, calendar));
    }

    /**
     * Reads back every stored reading through its own database handle, building each BloodPressure
     * from the current cursor row. Both cursor and database are closed before returning, so no
     * handle is left open for the close-guard check.
     */
    private static List<BloodPressure> storedReadings() {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        // Sorting by the calendar column puts the earliest reading at index 0, which the replace
        // test relies on when it reads back the nine o'clock entry.
        Cursor cursor = db.rawQuery("SELECT * FROM blood_pressures ORDER BY calendar", null);
        List<BloodPressure> readings = new ArrayList<>();
        while (cursor.moveToNext()) {
            readings.add(new BloodPressure(cursor));
        }
        cursor.close();
        db.close();
        return readings;
    }

    private static void type(ListView dataListView, String systolic, String diastolic) {
        // Robolectric does not lay out list children by itself; populating them makes getChildAt
        // return the rows. Row 0 holds the systolic field and row 1 the diastolic field.
        shadowOf(dataListView).populateItems();
        ((EditText) dataListView.getChildAt(0).findViewById(R.id.detail)).setText(systolic);
        ((EditText) dataListView.getChildAt(1).findViewById(R.id.detail)).setText(diastolic);
    }

    /** Taps the date row and picks the day in the date picker. */
    private static void pickDate(android.app.Activity activity, Calendar calendar) {
        // The first row of the date list opens the date picker. Confirming the picker leads on to
        // a time picker, which the callers then look up.
        ListView dateListView = activity.findViewById(R.id.date_list_view);
        shadowOf(dateListView).populateItems();
        dateListView.performItemClick(dateListView.getChildAt(0), 0, 0);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK button, so the time picker that follows has been
        // shown before the caller searches for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The add screen: date picker, then the material time picker. */
    private static void pickAddTime(AddBloodPressureActivity add, Calendar calendar) {
        pickDate(add, calendar);
        // The add screen's time picker is a fragment, not a framework dialog, so it is found among
        // the fragment manager's fragments. If several match, the last one wins.
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog timePicker = null;
        for (android.app.Fragment fragment : add.getFragmentManager().getFragments()) {
            if (fragment instanceof com.wdullaer.materialdatetimepicker.time.TimePickerDialog) {
                timePicker = (com.wdullaer.materialdatetimepicker.time.TimePickerDialog) fragment;
            }
        }
        OnTimeSetListener listener = timePicker.getOnTimeSetListener();
        // The listener is called just as the picker's own OK button would call it, with the chosen
        // hour and minute and zero seconds.
        listener.onTimeSet(timePicker, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
        timePicker.dismiss();
    }

    /** The detail screen: date picker, then the framework time picker. */
    private static void pickDetailTime(BloodPressureDetailActivity detail, Calendar calendar) {
        pickDate(detail, calendar);
        // On the detail screen, once the date is confirmed, the newest dialog is the framework
        // time picker.
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String latestDialogText(int id) {
        // The app's dialogs carry their texts and buttons under the ids content, content_2, title,
        // positive_button and negative_button, and the tests find them by those ids.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void clickLatestDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        // The idle runs whatever the button posts, such as the next dialog or the screen
        // finishing, before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AddBloodPressureActivity openAdd(BloodPressureActivity chart) {
        // The add menu item starts the add screen; its intent is then taken from the chart and
        // opened.
        shadowOf(chart).clickMenuItem(R.id.action_add);
        return open(AddBloodPressureActivity.class, shadowOf(chart).getNextStartedActivity());
    }

    private BloodPressureDataActivity openData(BloodPressureActivity chart) {
        chart.findViewById(R.id.all_data).performClick();
        // Tapping the all-data control starts the list screen, whose intent is opened the same
        // way.
        return open(BloodPressureDataActivity.class, shadowOf(chart).getNextStartedActivity());
    }

    private static RecyclerView.ViewHolder row(BloodPressureDataActivity data, int position) {
        // The list redraws on the next frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Positions count date headers as rows. With readings on two days, position 0 is the
        // newest day's header and its readings follow it. The result may be null if that row is
        // not laid out.
        return ((RecyclerView) data.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void chartShowsOneBarPerReadingOfTheChosenDayOrWeek() {
        store(120, 80, daysAgo(2, 10, 0));
        store(150, 100, daysAgo(2, 18, 30));
        store(110, 70, daysAgo(1, 9, 0));
        BloodPressureActivity chart = openChart();

        TabLayout tabs = chart.findViewById(R.id.tabs);
        assertEquals(chart.getString(R.string.daily), tabs.getTabAt(0).getText().toString());
        assertEquals(chart.getString(R.string.weekly), tabs.getTabAt(1).getText().toString());

        // One page a day from the first reading to today, today shown first: no reading today.
        ViewPager pager = chart.findViewById(R.id.view_pager);
        RelativeLayout graph = chart.findViewById(R.id.graph_layout);
        // Pages run from the first reading's day to today: two days ago, yesterday and today make
        // 3. The pager starts on the last one, today, at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0, graph.getChildCount());

        // Swiping back two days shows that day's two readings.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The page title shows the date in upper case, so the expected date is upper-cased before
        // the contains check.
        String day = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(daysAgo(2, 0, 0).getTime()).toUpperCase();
        assertTrue(pager.getAdapter().getPageTitle(0).toString().contains(day));
        assertEquals(2, graph.getChildCount());

        // Each bar is drawn from the diastolic up to the systolic value on the chart's 0-180 scale,
        // which keeps 7dp at the top and bottom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The usable height is the graph's height less 7dp at the top and 7dp at the bottom.
        int plot = chart.findViewById(R.id.graph).getHeight() - Utilities.dpToPx(chart, 7) * 2;
        assertTrue(plot > 0);
        ViewGroup barLayout = (ViewGroup) graph.getChildAt(0);
        View bar = barLayout.getChildAt(0);
        // A bar's top lies at 7dp plus plot minus plot*120/180. For a plot of 360px, the 120
        // reading's top is 7dp + 120px and the 80 reading's bottom is 7dp + 200px. The bar's
        // offset is added to its layout's, since the bar sits inside that layout, and a delta of 1
        // allows for integer rounding.
        assertEquals(Utilities.dpToPx(chart, 7) + plot - plot * 120 / 180, barLayout.getTop() + bar.getTop(), 1);
        assertEquals(Utilities.dpToPx(chart, 7) + plot - plot * 80 / 180, barLayout.getTop() + bar.getBottom(), 1);

        // The week up to today holds all three.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // All three readings fall within the seven days ending today, so the weekly view has a
        // single page holding all three bars.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(3, graph.getChildCount());

        // No redraw leaves its query's cursor, and with it the database, open.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : open.getStackTrace()) {
                // A leaked cursor is blamed on the chart's query only if that method appears among
                // the frames recorded where the unclosed object was opened.
                assertNotEquals(BloodPressureActivity.class.getName() + ".getBloodPressures", frame.getClassName() + "." + frame.getMethodName());
            }
        }
    }

    @Test
    public void pagesReachTodayAfterASpringForward() {
        // A zone now in daylight saving time; the first reading is a whole number of weeks back,
        // on a day before the clocks went forward.
        TimeZone zone = TimeZone.getDefault();
        // Picks a zone that is in daylight saving time now: New York if it is, otherwise Sydney,
        // whose saving period falls in the other half of the year.
        TimeZone.setDefault(TimeZone.getTimeZone(TimeZone.getTimeZone("America/New_York").inDaylightTime(new Date()) ? "America/New_York" : "Australia/Sydney"));
        try {
            int weeks = 1;
            // Steps back whole weeks until a day outside daylight saving is reached, so the span
            // from the first reading to today contains the spring-forward day.
            while (TimeZone.getDefault().inDaylightTime(daysAgo(weeks * 7, 0, 0).getTime())) {
                weeks++;
            }
            store(120, 80, daysAgo(weeks * 7, 10, 0));
            BloodPressureActivity chart = openChart();
            ViewPager pager = chart.findViewById(R.id.view_pager);
            // One page per day, today included. With weeks = 3 the reading is 21 days back, which
            // gives 22 pages, even though one of those days was only 23 hours long.
            assertEquals(weeks * 7 + 1, pager.getAdapter().getCount());
            ((TabLayout) chart.findViewById(R.id.tabs)).getTabAt(1).select();
            // The reading sits exactly weeks*7 days back, at the start of the week-sized slot at
            // index weeks, so slots 0 to weeks give weeks + 1 pages. For example, weeks = 3 gives
            // 4.
            assertEquals(weeks + 1, pager.getAdapter().getCount());
        } finally {
            // Puts back the zone the run started with, so later tests see the usual default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void addingAReadingStoresItAndUpdatesTheChart() {
        BloodPressureActivity chart = openChart();
        ViewPager pager = chart.findViewById(R.id.view_pager);
        // With nothing stored, the chart still has one page: today.
        assertEquals(1, pager.getAdapter().getCount());

        AddBloodPressureActivity add = openAdd(chart);
        assertEquals(add.getString(R.string.new_blood_pressure), add.getSupportActionBar().getTitle());
        type((ListView) add.findViewById(R.id.data_list_view), "115", "75");
        Calendar when = daysAgo(1, 9, 41);
        pickAddTime(add, when);
        shadowOf(add).clickMenuItem(R.id.action_add);
        assertEquals(add.getString(R.string.data_been_added), latestDialogText(R.id.content));
        // Confirming the added message is what finishes the add screen.
        clickLatestDialog(R.id.positive_button);

        assertTrue(add.isFinishing());
        List<BloodPressure> readings = storedReadings();
        assertEquals(1, readings.size());
        assertEquals(115, readings.get(0).getSystolic());
        assertEquals(75, readings.get(0).getDiastolic());
        // The stored time equals the chosen one to the millisecond, because daysAgo zeroes the
        // seconds and the picker callback passes zero seconds.
        assertEquals(when.getTimeInMillis(), readings.get(0).getCalendar().getTimeInMillis());

        // Yesterday's page joined the chart, with the new reading on it.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) chart.findViewById(R.id.graph_layout)).getChildCount());
    }

    @Test
    public void allDataListsReadingsByDateNewestFirstWithHighValuesInRed() {
        store(120, 80, daysAgo(2, 8, 0));
        store(145, 85, daysAgo(1, 8, 5));
        store(165, 95, daysAgo(1, 20, 15));
        BloodPressureActivity chart = openChart();
        BloodPressureDataActivity data = openData(chart);

        RecyclerView recyclerView = data.findViewById(R.id.recycler_view);
        // Three readings on two days give five rows: yesterday's header, 165/95 at 20:15, 145/85
        // at 08:05, the header for two days ago, and then 120/80.
        assertEquals(5, recyclerView.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, data.findViewById(R.id.empty_data_layout).getVisibility());

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        assertEquals(dateFormat.format(daysAgo(1, 0, 0).getTime()), ((TextView) row(data, 0).itemView).getText().toString());
        assertEquals(dateFormat.format(daysAgo(2, 0, 0).getTime()), ((TextView) row(data, 3).itemView).getText().toString());

        int warning = ContextCompat.getColor(data, R.color.colorWarning);
        // 165/95: the whole reading, its time and its side line are red.
        View newest = row(data, 1).itemView;
        assertEquals("20:15", ((TextView) newest.findViewById(R.id.time)).getText().toString());
        Spanned value = (Spanned) ((TextView) newest.findViewById(R.id.data)).getText();
        assertEquals("165/95", value.toString());
        // Index 4 falls on the '9' of the diastolic value, so the warning colour covers that part
        // of the reading too.
        assertEquals(warning, colourAt(value, 4));
        // The time text "20:15" is five characters long and carries exactly one colour span over
        // them.
        assertEquals(1, ((Spanned) ((TextView) newest.findViewById(R.id.time)).getText()).getSpans(0, 5, ForegroundColorSpan.class).length);
        // 145/85: only the systolic value is red.
        Spanned marked = (Spanned) ((TextView) row(data, 2).itemView.findViewById(R.id.data)).getText();
        assertEquals("145/85", marked.toString());
        // Index 0 is the first digit of 145.
        assertEquals(warning, colourAt(marked, 0));
        // Characters 4 to 6 are "85", and no colour span covers them.
        assertEquals(0, marked.getSpans(4, 6, ForegroundColorSpan.class).length);
        // 120/80: nothing is red.
        Spanned normal = (Spanned) ((TextView) row(data, 4).itemView.findViewById(R.id.data)).getText();
        assertEquals(0, normal.getSpans(0, normal.length(), ForegroundColorSpan.class).length);

        // The help tells how the rows are used: they are swiped.
        shadowOf(data).clickMenuItem(R.id.action_question);
        assertEquals(data.getString(R.string.data_in_red), latestDialogText(R.id.content));
        assertEquals(data.getString(R.string.swipe_to_delete_edit), latestDialogText(R.id.content_2));
    }

    /**
     * Returns the colour of the last foreground span that covers the character at index. It
     * expects at least one such span to be there.
     */
    private static int colourAt(Spanned text, int index) {
        ForegroundColorSpan[] spans = text.getSpans(index, index + 1, ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    @Test
    public void editSavesTheChangedReadingAndDeleteRemovesIt() {
        store(120, 80, daysAgo(1, 8, 0));
        BloodPressureActivity chart = openChart();
        BloodPressureDataActivity data = openData(chart);

        // Row 0 is the date header, so the one reading sits at row 1.
        row(data, 1).itemView.findViewById(R.id.edit).performClick();
        BloodPressureDetailActivity detail = open(BloodPressureDetailActivity.class, shadowOf(data).getNextStartedActivity());
        assertEquals(detail.getString(R.string.blood_pressure_detail), detail.getSupportActionBar().getTitle());
        type((ListView) detail.findViewById(R.id.data_list_view), "118", "78");
        Calendar when = daysAgo(1, 9, 41);
        pickDetailTime(detail, when);
        shadowOf(detail).clickMenuItem(R.id.action_save);
        // No other reading holds that time, so saving finishes the detail screen at once, with no
        // dialog.
        assertTrue(detail.isFinishing());

        // The row changed in place, chosen minute included, and the list shows it.
        List<BloodPressure> readings = storedReadings();
        assertEquals(1, readings.size());
        assertEquals(118, readings.get(0).getSystolic());
        assertEquals(when.getTimeInMillis(), readings.get(0).getCalendar().getTimeInMillis());
        View shown = row(data, 1).itemView;
        assertEquals("118/78", ((TextView) shown.findViewById(R.id.data)).getText().toString());
        // The list shows times on a 24-hour clock with two-digit hours.
        assertEquals("09:41", ((TextView) shown.findViewById(R.id.time)).getText().toString());

        // Delete asks first; confirmed, the row goes and the list is empty.
        shown.findViewById(R.id.delete).performClick();
        assertEquals(data.getString(R.string.delete), latestDialogText(R.id.title));
        clickLatestDialog(R.id.positive_button);
        assertEquals(0, storedReadings().size());
        assertEquals(0, ((RecyclerView) data.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // With its only reading gone, the day's header goes as well, so the count is 0 and the
        // empty-state layout appears.
        assertEquals(View.VISIBLE, data.findViewById(R.id.empty_data_layout).getVisibility());
    }

    @Test
    public void reminderRowOpensTheBloodPressureReminders() {
        BloodPressureActivity chart = openChart();
        chart.findViewById(R.id.reminder).performClick();

        Intent intent = shadowOf(chart).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), intent.getComponent().getClassName());
        // The reminders screen receives the blood pressure type as a serialized extra under
        // "type".
        Type type = (Type) intent.getSerializableExtra("type");
        // The reminders list keeps those whose type has this id.
        assertEquals(1, type.getId());
        assertEquals(chart.getString(R.string.blood_pressure), type.getName());
    }

    @Test
    public void readingsOutsideTheBandsWarnOrAreRefused() {
        BloodPressureActivity chart = openChart();
        AddBloodPressureActivity add = openAdd(chart);
        ListView dataListView = add.findViewById(R.id.data_list_view);

        // Refused: systolic under diastolic, and values outside 60-250 / 30-150.
        String[][] refused = {{"80", "90", "systolic_lower_than_diastolic"}, {"255", "80", "error_blood_pressure"},
                {"120", "25", "error_blood_pressure"}, {"59", "45", "error_blood_pressure"}};
        // Warned: systolic under 90 or diastolic under 40 (low first), over 140 or over 100.
        String[][] warned = {{"89", "60", "waring_low_blood_pressure"}, {"150", "35", "waring_low_blood_pressure"},
                {"141", "80", "waring_high_blood_pressure"}, {"130", "101", "waring_high_blood_pressure"}};
        // Every case types a reading and taps add. A refused reading shows only an OK button. A
        // warned one also shows a cancel button, which is tapped so that nothing is stored.
        for (String[][] cases : new String[][][]{refused, warned}) {
            for (String[] reading : cases) {
                type(dataListView, reading[0], reading[1]);
                shadowOf(add).clickMenuItem(R.id.action_add);
                // Each expected message is found by its resource name in the case table, so a
                // single loop can check all eight cases.
                int message = add.getResources().getIdentifier(reading[2], "string", add.getPackageName());
                // The assertion message names the reading, so a failure shows which case broke.
                assertEquals(reading[0] + "/" + reading[1], add.getString(message), latestDialogText(R.id.content));
                boolean warning = cases == warned;
                assertEquals(warning, ShadowDialog.getLatestDialog().findViewById(R.id.negative_button) != null);
                clickLatestDialog(warning ? R.id.negative_button : R.id.positive_button);
            }
        }
        // Neither the refused readings nor the cancelled warnings reached the table.
        assertEquals(0, storedReadings().size());

        // The band's edges pass without a warning.
        type(dataListView, "140", "100");
        shadowOf(add).clickMenuItem(R.id.action_add);
        assertEquals(add.getString(R.string.data_been_added), latestDialogText(R.id.content));
        // The dialog is closed without its button and the add screen stays open for the next
        // reading; the final count shows that this reading was not kept.
        ShadowDialog.getLatestDialog().dismiss();

        // A confirmed warning saves the reading, at the minute the screen opened.
        Calendar opened = Calendar.getInstance();
        type(dataListView, "150", "95");
        shadowOf(add).clickMenuItem(R.id.action_add);
        // The first click confirms the warning; the second, below, closes the added message.
        clickLatestDialog(R.id.positive_button);
        assertEquals(add.getString(R.string.data_been_added), latestDialogText(R.id.content));
        clickLatestDialog(R.id.positive_button);
        List<BloodPressure> readings = storedReadings();
        assertEquals(1, readings.size());
        assertEquals(150, readings.get(0).getSystolic());
        long minute = 60 * 1000;
        // A two-minute tolerance allows for the stored time being cut to the minute. For example,
        // opened at 10:00:59 and stored at 10:00:00 gives 59 seconds.
        assertTrue(Math.abs(opened.getTimeInMillis() - readings.get(0).getCalendar().getTimeInMillis()) < 2 * minute);
    }

    @Test
    public void aReadingAtTheSameTimeIsReplacedFromAddAndFromEdit() {
        Calendar nine = daysAgo(1, 9, 0);
        Calendar ten = daysAgo(1, 10, 0);
        store(120, 80, nine);
        store(125, 85, ten);
        BloodPressureActivity chart = openChart();

        // Add at nine: asked, then replaced.
        AddBloodPressureActivity add = openAdd(chart);
        type((ListView) add.findViewById(R.id.data_list_view), "130", "88");
        pickAddTime(add, nine);
        shadowOf(add).clickMenuItem(R.id.action_add);
        assertEquals(add.getString(R.string.data_already_exists), latestDialogText(R.id.content));
        assertEquals(add.getString(R.string.replace), latestDialogText(R.id.positive_button));
        // The first click accepts the replace and the second closes the added message that
        // follows.
        clickLatestDialog(R.id.positive_button);
        clickLatestDialog(R.id.positive_button);
        List<BloodPressure> readings = storedReadings();
        assertEquals(2, readings.size());
        // The calendar ordering puts nine o'clock at index 0, and that reading now holds 130 while
        // ten o'clock is untouched.
        assertEquals(130, readings.get(0).getSystolic());

        // Edit the nine o'clock reading to ten: replaced too, and the list shows one reading.
        BloodPressureDataActivity data = openData(chart);
        // One header and two readings, newest first, so row 1 is ten o'clock and row 2 is nine
        // o'clock.
        assertEquals(3, ((RecyclerView) data.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        row(data, 2).itemView.findViewById(R.id.edit).performClick();
        BloodPressureDetailActivity detail = open(BloodPressureDetailActivity.class, shadowOf(data).getNextStartedActivity());
        pickDetailTime(detail, ten);
        shadowOf(detail).clickMenuItem(R.id.action_save);
        assertEquals(detail.getString(R.string.data_already_exists), latestDialogText(R.id.content));
        // The detail screen asks only about the replace; there is no added message to close
        // afterwards.
        clickLatestDialog(R.id.positive_button);

        readings = storedReadings();
        assertEquals(1, readings.size());
        assertEquals(130, readings.get(0).getSystolic());
        // The edited reading keeps its values, 130 over 88, and takes the ten o'clock time, while
        // the former ten o'clock reading is gone.
        assertEquals(ten.getTimeInMillis(), readings.get(0).getCalendar().getTimeInMillis());
        // One day header plus the single remaining reading.
        assertEquals(2, ((RecyclerView) data.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("130/88", ((TextView) row(data, 1).itemView.findViewById(R.id.data)).getText().toString());
    }
}
