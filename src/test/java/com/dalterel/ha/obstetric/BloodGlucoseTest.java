/*
 * Robolectric tests of the blood glucose screens and of the rows they keep in the app's SQLite
 * database. Readings are written through Utilities.handleBloodGlucose, with a day counted back
 * from today and a period index. The tests read the blood_glucoses table directly to check what
 * was stored. Screens are started with start, which records each controller so that tearDown can
 * take it through pause, stop and destroy. openChart must run before openAdd, which stops the
 * chart in mChart the way the add screen would cover it. A test can then restart the chart to see
 * it redraw. Every test but one runs in UTC.
 */
package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.glucose.AddBloodGlucoseActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.glucose.BloodGlucoseActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.glucose.BloodGlucoseDataActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.reminder.ReminderActivity;
import com.dalterel.ha.obstetric.models.classes.BloodGlucose;
import com.dalterel.ha.obstetric.models.classes.Enum;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * J17-J20: the blood glucose chart, adding a reading, the list of all data with edit and delete,
 * and the reminders link; and the one-row-a-day rule of Utilities.handleBloodGlucose. The chart
 * is started by its own intent from the running app, as its Tools tile does (ToolsTest taps it).
 */
@RunWith(RobolectricTestRunner.class)
public class BloodGlucoseTest {

    /**
     * Each screen built through start, in order, so that tearDown can close all of them.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    /**
     * The chart's controller, kept so that openAdd can stop it and a test can later restart and
     * resume it.
     */
    private ActivityController<BloodGlucoseActivity> mChart;
    /**
     * The default zone before the test, put back in tearDown.
     */
    private TimeZone mTimeZone;

    @Before
    public void setUp() {
        // Days are stored at local midnight: a zone without daylight saving keeps each day 24 hours
        mTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        // The screens leave EventBus only in onDestroy
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
        TimeZone.setDefault(mTimeZone);
    }

    private <T extends android.app.Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        // Checking the target class before building means a wrong intent fails here, not somewhere
        // inside the wrong screen.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.add(controller);
        return controller;
    }

    private BloodGlucoseActivity openChart() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        mChart = start(BloodGlucoseActivity.class, new Intent(main, BloodGlucoseActivity.class));
        return mChart.get();
    }

    private AddBloodGlucoseActivity openAdd(BloodGlucoseActivity chart) {
        // The chart's add menu item starts the add screen. The intent it started is taken and used
        // to build that screen.
        shadowOf(chart).clickMenuItem(R.id.action_add);
        Intent intent = shadowOf(chart).getNextStartedActivity();
        // The chart is paused and stopped as it would be while covered. mChart must already be set
        // by openChart.
        mChart.pause().stop();
        return start(AddBloodGlucoseActivity.class, intent).get();
    }

    private BloodGlucoseDataActivity openAllData(BloodGlucoseActivity chart) {
        // The all_data view on the chart starts the list of every reading. That list is built from
        // the intent the tap started.
        chart.findViewById(R.id.all_data).performClick();
        return start(BloodGlucoseDataActivity.class, shadowOf(chart).getNextStartedActivity()).get();
    }

    /**
     * Midnight today, moved back daysBack days. The time fields are zeroed before the move, so the
     * result can be compared to the millisecond with stored calendars in row.
     */
    private static Calendar day(int daysBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, -daysBack);
        return calendar;
    }

    /**
     * Returns what handleBloodGlucose returns, which is the row id (see
     * secondPeriodOnTheSameDayFillsTheSameRow). The periods these tests use are 0 before
     * breakfast, 1 after breakfast, 2 before lunch, 3 after lunch, 4 before dinner, 5 after dinner
     * and 6 bedtime.
     */
    private static long insert(double value, int daysBack, int period) {
        return Utilities.handleBloodGlucose(RuntimeEnvironment.getApplication(), Enum.Operation.INSERT,
                new BloodGlucose(value, day(daysBack), period));
    }

    private static List<BloodGlucose> rows() {
        // Opens the app's own database file by its name and reads every row, newest day first. The
        // cursor and the database are closed before returning.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT * FROM blood_glucoses ORDER BY calendar DESC", null);
        List<BloodGlucose> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(new BloodGlucose(cursor));
        }
        cursor.close();
        db.close();
        return rows;
    }

    private static BloodGlucose row(int daysBack) {
        for (BloodGlucose bloodGlucose : rows()) {
            // A row counts as that day's only if its calendar is exactly that day's midnight. Null
            // means the day has no row, which the delete test relies on.
            if (bloodGlucose.getCalendar().getTimeInMillis() == day(daysBack).getTimeInMillis()) {
                return bloodGlucose;
            }
        }
        return null;
    }

    private static String date(int daysBack) {
        // The medium date format of the default locale. The tests expect the screens to show dates
        // in this format.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(day(daysBack).getTime());
    }

    private static int barColour(View bar) {
        // A bar's colour is the default colour of its GradientDrawable background.
        return ((GradientDrawable) bar.getBackground()).getColor().getDefaultColor();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void typeValue(AddBloodGlucoseActivity add, String value) {
        ListView listView = add.findViewById(R.id.data_list_view);
        // populateItems makes the list create its child views, so row 0's detail field exists to
        // type into.
        shadowOf(listView).populateItems();
        ((EditText) listView.getChildAt(0).findViewById(R.id.detail)).setText(value);
        // Idled so that any work posted by the text change runs before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(ListView listView, int position) {
        shadowOf(listView).populateItems();
        listView.performItemClick(listView.getChildAt(position), position, 0);
    }

    /** Taps a reading in the list's row, then Edit (0) or Delete (1) in its menu. */
    private static void openCell(BloodGlucoseDataActivity data, int row, int cellId, int action) {
        ListView listView = data.findViewById(R.id.list_view);
        shadowOf(listView).populateItems();
        listView.getChildAt(row).findViewById(cellId).performClick();
        // Clicking a cell shows a list dialog. Its item at position action is clicked, with the
        // position also given as the id.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.getListView().performItemClick(null, action, action);
    }

    @Test
    public void chartPagesFromFirstDayToTodayWithColouredBars() {
        // Readings on the day two back and today, but none yesterday. The pages still run through
        // every day, so there are 3 pages and today's is the last.
        insert(6.0, 2, 2);
        insert(5.0, 0, 0);
        insert(7.2, 0, 1);
        BloodGlucoseActivity chart = openChart();

        ViewPager viewPager = chart.findViewById(R.id.view_pager);
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(2, viewPager.getCurrentItem());
        // Page titles are the upper-cased date, with spaces around it trimmed off.
        assertEquals(date(0).toUpperCase(), viewPager.getAdapter().getPageTitle(2).toString().trim());
        assertEquals(date(2).toUpperCase(), viewPager.getAdapter().getPageTitle(0).toString().trim());

        int within = ContextCompat.getColor(chart, R.color.colorWithinStandard);
        int exceed = ContextCompat.getColor(chart, R.color.colorWarning);
        // Today's 5.0 before breakfast gets the within-standard colour, and 7.2 after breakfast
        // gets the warning colour.
        assertEquals(within, barColour(chart.findViewById(R.id.pre_breakfast_view)));
        assertEquals(exceed, barColour(chart.findViewById(R.id.post_breakfast_view)));

        // Back to the first day: its pre-lunch reading, nothing before breakfast
        viewPager.setCurrentItem(0);
        assertEquals(within, barColour(chart.findViewById(R.id.pre_lunch_view)));
        // The warning colour is what this empty slot is drawn in.
        assertEquals(exceed, barColour(chart.findViewById(R.id.pre_breakfast_view)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void barIsValueTimes16dpLessTheMarginAndNeverNegative() {
        insert(5.0, 0, 0);
        insert(0.45, 0, 1);
        BloodGlucoseActivity chart = openChart();
        // Idled so that a layout pass has run and the heights below are measured sizes.
        shadowOf(Looper.getMainLooper()).idle();

        // 5.0 x 16dp - 8dp = 72dp, 144px at this density
        assertEquals(144, chart.findViewById(R.id.pre_breakfast_view).getHeight());
        // 0.45 x 16dp lies under the margin: no bar, not one filling the chart
        assertEquals(0, chart.findViewById(R.id.post_breakfast_view).getHeight());
        // Pre-lunch has no reading today, so its bar has no height.
        assertEquals(0, chart.findViewById(R.id.pre_lunch_view).getHeight());
    }

    @Test
    public void addLowReadingWarnsThenFillsTheDayAndTheChart() {
        BloodGlucoseActivity chart = openChart();
        AddBloodGlucoseActivity add = openAdd(chart);
        Toolbar toolbar = add.findViewById(R.id.toolbar);
        // Add stays disabled until a value has been typed.
        assertFalse(toolbar.getMenu().findItem(R.id.action_add).isEnabled());

        typeValue(add, "3.5");
        assertTrue(toolbar.getMenu().findItem(R.id.action_add).isEnabled());
        // Row 1 of the date list opens a list of periods. Item 3 is after lunch, which is the slot
        // checked below.
        clickRow((ListView) add.findViewById(R.id.date_list_view), 1);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        shadowOf(add).clickMenuItem(R.id.action_add);

        Dialog warning = ShadowDialog.getLatestDialog();
        // 3.5 gets the low warning. Its positive button saves the reading anyway.
        assertEquals(add.getString(R.string.waring_low_blood_glucose), text(warning, R.id.content));
        warning.findViewById(R.id.positive_button).performClick();

        // The date row wasn't touched, so the reading went to today.
        assertEquals(3.5, row(0).getPostLunch(), 0);
        assertTrue(add.isFinishing());
        // The chart comes back to the front and must redraw from the database.
        mChart.restart().resume();
        View bar = chart.findViewById(R.id.post_lunch_view);
        // 3.5 x 16dp - 8dp = 48dp. This is compared with the layout params because no layout pass
        // has run since the chart resumed.
        assertEquals(Utilities.dpToPx(chart, 3.5f * 16 - 8), bar.getLayoutParams().height);
        assertEquals(ContextCompat.getColor(chart, R.color.colorWarning), barColour(bar));
    }

    @Test
    public void addWarnsHighAndAsksBeforeReplacingAFilledSlot() {
        insert(6.0, 1, 0);
        BloodGlucoseActivity chart = openChart();
        AddBloodGlucoseActivity add = openAdd(chart);

        // High, then "cancel and recheck": nothing is written
        typeValue(add, "14");
        // 14 gets the high warning. Its negative button returns to editing, so the table still
        // holds only the row inserted above.
        shadowOf(add).clickMenuItem(R.id.action_add);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.waring_high_blood_glucose), text(warning, R.id.content));
        warning.findViewById(R.id.negative_button).performClick();
        assertEquals(1, rows().size());

        // Yesterday before breakfast is filled: replace, then the success dialog's OK
        clickRow((ListView) add.findViewById(R.id.date_list_view), 0);
        Calendar yesterday = day(1);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        typeValue(add, "5.5");
        // The period was left as it was, and yesterday's before-breakfast slot is already filled.
        // So the data already exists dialog comes first. Its positive button replaces the value,
        // and the success dialog follows.
        shadowOf(add).clickMenuItem(R.id.action_add);
        Dialog exists = ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.data_already_exists), text(exists, R.id.content));
        exists.findViewById(R.id.positive_button).performClick();
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.data_been_added), text(success, R.id.content));
        success.findViewById(R.id.positive_button).performClick();

        // The value was replaced in place, so there is still one row.
        assertEquals(1, rows().size());
        assertEquals(5.5, row(1).getPreBreakfast(), 0);
    }

    @Test
    public void pagesReachTodayAfterASpringForward() {
        // A zone now in daylight saving time; the first reading is on a day before the clocks
        // went forward (tearDown restores the zone).
        TimeZone.setDefault(TimeZone.getTimeZone(TimeZone.getTimeZone("America/New_York").inDaylightTime(new Date()) ? "America/New_York" : "Australia/Sydney"));
        int back = 1;
        // Steps back until day(back) is outside daylight saving time, the first day before the
        // clocks went forward.
        while (TimeZone.getDefault().inDaylightTime(day(back).getTime())) {
            back++;
        }
        insert(5.0, back, 0);
        ViewPager viewPager = openChart().findViewById(R.id.view_pager);
        // One page for each day from the first reading to today, including the day with the
        // shorter hour count. Today's page sits at index back.
        assertEquals(back + 1, viewPager.getAdapter().getCount());
        assertEquals(date(0).toUpperCase(), viewPager.getAdapter().getPageTitle(back).toString().trim());
    }

    @Test
    public void allDataShowsAReadingAddedWhileItIsOpen() {
        BloodGlucoseActivity chart = openChart();
        BloodGlucoseDataActivity data = openAllData(chart);
        assertEquals(View.VISIBLE, data.findViewById(R.id.empty_data_layout).getVisibility());

        AddBloodGlucoseActivity add = openAdd(chart);
        typeValue(add, "5.0");
        shadowOf(add).clickMenuItem(R.id.action_add);
        // The value is in range, so only one dialog appears, and its positive button closes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();

        // The list screen was open the whole time, but it now shows the new reading and hides its
        // empty layout.
        assertEquals(1, ((ListView) data.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, data.findViewById(R.id.empty_data_layout).getVisibility());
    }

    @Test
    public void allDataNewestFirstEditsAndDeletesReadings() {
        insert(5.0, 1, 0);
        insert(6.0, 0, 1);
        BloodGlucoseDataActivity data = openAllData(openChart());

        ListView listView = data.findViewById(R.id.list_view);
        shadowOf(listView).populateItems();
        // Newest first, so row 0 is today. The value shows with one decimal place.
        assertEquals(date(0), ((TextView) listView.getChildAt(0).findViewById(R.id.date)).getText().toString());
        assertEquals("6.0", ((TextView) listView.getChildAt(0).findViewById(R.id.post_breakfast)).getText().toString());

        // Action 0 on today's after-breakfast cell opens an edit dialog. Its new value is stored
        // once the posted work has run.
        openCell(data, 0, R.id.post_breakfast, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.edit_view)).setText("6.5");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6.5, row(0).getPostBreakfast(), 0);

        // Today's only reading goes, and with it today's row
        openCell(data, 0, R.id.post_breakfast, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertNull(row(0));
        // Yesterday's row is left in the list.
        assertEquals(1, listView.getAdapter().getCount());
    }

    @Test
    public void editDialogTitlesNameTheirPeriod() {
        // Periods 4, 5 and 6 are today's dinner and bedtime slots. Each one's edit dialog is
        // titled with that period's name.
        insert(5.0, 0, 4);
        insert(6.0, 0, 5);
        insert(7.0, 0, 6);
        BloodGlucoseDataActivity data = openAllData(openChart());

        int[] cells = {R.id.pre_dinner, R.id.post_dinner, R.id.bedtime};
        int[] titles = {R.string.before_dinner, R.string.after_dinner, R.string.bedtime};
        for (int i = 0; i < cells.length; i++) {
            openCell(data, 0, cells[i], 0);
            AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(data.getString(titles[i]), shadowOf(edit).getTitle().toString());
            // Dismissed before the next cell is opened.
            edit.dismiss();
        }
    }

    @Test
    public void reminderLinkOpensRemindersOfBloodGlucose() {
        BloodGlucoseActivity chart = openChart();
        chart.findViewById(R.id.reminder).performClick();

        Intent intent = shadowOf(chart).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), intent.getComponent().getClassName());
        // The reminders screen gets a Type extra for blood glucose, with id 2 and its localized
        // name.
        Type type = (Type) intent.getSerializableExtra("type");
        assertEquals(2, type.getId());
        assertEquals(chart.getString(R.string.blood_glucose), type.getName());
    }

    @Test
    public void secondPeriodOnTheSameDayFillsTheSameRow() {
        long breakfast = insert(5.0, 0, 0);
        long lunch = insert(7.0, 0, 3);
        long yesterday = insert(6.0, 1, 0);

        // Two periods on the same day give one id, and another day gives a new one. So there are
        // two rows.
        assertEquals(breakfast, lunch);
        assertNotEquals(breakfast, yesterday);
        assertEquals(2, rows().size());
        BloodGlucose today = row(0);
        assertEquals(breakfast, today.getId());
        assertEquals(5.0, today.getPreBreakfast(), 0);
        assertEquals(7.0, today.getPostLunch(), 0);
        // A slot that was never filled reads as 0.0.
        assertEquals(0.0, today.getPreLunch(), 0);
    }
}
