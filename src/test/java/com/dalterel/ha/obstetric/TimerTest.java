package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.timer.TimerActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.timer.TimerGraphActivity;
import com.dalterel.ha.obstetric.models.classes.Contraction;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.ContractionAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * J25-J27: the contraction timer, started by its own intent, as its Tools tile does (ToolsTest
 * taps it). The timer ticks on a real thread against the real clock, so a timed contraction really lasts.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    private MainActivity mMain;
    private ActivityController<TimerActivity> mTimer;

    /** Rows saved before the screen opens, at these minutes before one moment, lasting these seconds. */
    private void seed(int[] minutesAgo, int[] seconds) {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < minutesAgo.length; i++) {
            Calendar start = (Calendar) now.clone();
            start.add(Calendar.MINUTE, -minutesAgo[i]);
            Utilities.handleContraction(mMain, Enum.Operation.INSERT, new Contraction(start, seconds[i] * 1000L, 0L));
        }
    }

    private TimerActivity openTimer() {
        if (mMain == null) {
            mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        mTimer = Robolectric.buildActivity(TimerActivity.class, new Intent(mMain, TimerActivity.class)).setup();
        return mTimer.get();
    }

    /** Start time, interval and duration of a row, as shown. */
    private String row(TimerActivity timer, int position) {
        ListView listView = timer.findViewById(R.id.list_view);
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.time)).getText() + "|" + ((TextView) row.findViewById(R.id.interval)).getText()
                + "|" + ((TextView) row.findViewById(R.id.duration)).getText();
    }

    private int rows() {
        SQLiteDatabase db = mMain.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT * FROM contractions", null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    @After
    public void closeTimer() {
        if (mTimer != null) {
            mTimer.pause().stop().destroy();
        }
    }

    @Test
    public void timesAContractionAndAsksBeforeLeavingWhileTiming() throws Exception {
        seed(new int[] { 5 }, new int[] { 45 });
        TimerActivity timer = openTimer();
        View touch = timer.findViewById(R.id.touch_view);
        TextView startStop = timer.findViewById(R.id.start_stop_text);

        touch.performClick();
        assertEquals(timer.getString(R.string.touch_to_stop), startStop.getText());
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) timer.findViewById(R.id.timer_text)).getText().toString());

        // Up while timing asks first; Cancel keeps timing.
        shadowOf(timer).clickMenuItem(android.R.id.home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(timer.getString(R.string.warning), ((TextView) dialog.findViewById(R.id.title)).getText());
        assertEquals(timer.getString(R.string.leave), ((TextView) dialog.findViewById(R.id.positive_button)).getText());
        dialog.findViewById(R.id.negative_button).performClick();
        assertFalse(timer.isFinishing());

        touch.performClick();
        assertEquals(timer.getString(R.string.touch_to_start), startStop.getText());
        assertEquals(2, rows());
        // Newest first: the new one, 5 minutes (and the screen's opening) after the older one.
        String newest = row(timer, 0);
        assertTrue(newest, newest.matches("\\d\\d:\\d\\d:\\d\\d\\|00:05:\\d\\d\\|00:0[1-9]"));
        assertTrue(row(timer, 1), row(timer, 1).endsWith("||00:45"));

        // Not timing, Up leaves at once.
        shadowOf(timer).clickMenuItem(android.R.id.home);
        assertTrue(timer.isFinishing());
    }

    @Test
    public void aStopRightAfterAStartSavesNoOldDuration() throws Exception {
        TimerActivity timer = openTimer();
        View touch = timer.findViewById(R.id.touch_view);
        // The stop may come before the timer thread's first tick: a few rounds, so it does.
        for (int round = 0; round < 3; round++) {
            touch.performClick();
            Thread.sleep(500);
            touch.performClick();
            touch.performClick();
            touch.performClick();
        }

        SQLiteDatabase db = mMain.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT duration FROM contractions ORDER BY id", null);
        // Each timed one lasted about 500 ms; the one stopped at once must not carry that.
        for (int round = 0; round < 3; round++) {
            cursor.moveToNext();
            cursor.moveToNext();
            assertTrue("round " + round + ": " + cursor.getLong(0), cursor.getLong(0) < 250);
        }
        cursor.close();
        db.close();
    }

    @Test
    public void leavingWhileTimingStopsTheTicks() throws Exception {
        openTimer().findViewById(R.id.touch_view).performClick();
        Thread.sleep(100);
        mTimer.pause().stop().destroy();
        mTimer = null;
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // No tick is posted to the gone screen any more.
        Thread.sleep(100);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void deletesAContractionAndTheIntervalsFollow() {
        seed(new int[] { 12, 5, 0 }, new int[] { 40, 50, 60 });
        TimerActivity timer = openTimer();
        assertTrue(row(timer, 0).contains("|00:05:00|"));

        ListView listView = timer.findViewById(R.id.list_view);
        View middle = listView.getAdapter().getView(1, null, listView);
        middle.findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(timer.getString(R.string.delete_contraction), ((TextView) dialog.findViewById(R.id.content)).getText());
        dialog.findViewById(R.id.positive_button).performClick();

        assertEquals(2, rows());
        assertEquals(2, listView.getAdapter().getCount());
        assertTrue(row(timer, 0), row(timer, 0).endsWith("|00:12:00|01:00"));
        assertTrue(row(timer, 1), row(timer, 1).endsWith("||00:40"));
    }

    @Test
    public void intervalIsTheGapToTheNextOlderAndBlankForTheOldestOrALoneOne() {
        Calendar now = Calendar.getInstance();
        ArrayList<Contraction> contractions = new ArrayList<>();
        for (int minutesAgo : new int[] { 0, 5, 12 }) {
            Calendar start = (Calendar) now.clone();
            start.add(Calendar.MINUTE, -minutesAgo);
            contractions.add(new Contraction(start, 0L, 0L));
        }
        ContractionAdapter adapter = new ContractionAdapter(Robolectric.buildActivity(MainActivity.class).get(), contractions);

        adapter.calculateInterval();
        assertEquals(Arrays.asList(300000L, 420000L, 0L), Arrays.asList(contractions.get(0).getInterval(),
                contractions.get(1).getInterval(), contractions.get(2).getInterval()));

        // The older ones deleted: the one left has nothing to follow.
        contractions.subList(1, 3).clear();
        adapter.calculateInterval();
        assertEquals(0L, contractions.get(0).getInterval());
    }

    @Test
    public void graphCountsAndPlacesTheContractionsOfEachWindow() {
        seed(new int[] { 0, 30, 90, 300 }, new int[] { 60, 100, 90, 45 });
        TimerActivity timer = openTimer();
        timer.findViewById(R.id.graph).performClick();
        Intent intent = shadowOf(timer).getNextStartedActivity();
        assertEquals(TimerGraphActivity.class.getName(), intent.getComponent().getClassName());
        // The window gets focus once laid out, as on a phone: the bars are drawn then.
        TimerGraphActivity graph = Robolectric.buildActivity(TimerGraphActivity.class, intent).setup().windowFocusChanged(true).get();

        TextView number = graph.findViewById(R.id.number);
        TextView hours = graph.findViewById(R.id.hours);
        RelativeLayout bars = graph.findViewById(R.id.graph_layout);
        assertEquals("2", number.getText().toString());
        assertEquals("contractions in the last 1 hour(s)", hours.getText().toString());
        assertEquals(2, bars.getChildCount());
        // Newest at the right edge, 30 minutes earlier in the middle of the hour.
        int right = bars.getWidth() - Utilities.dpToPx(graph, 5);
        assertEquals(right, ((RelativeLayout.LayoutParams) bars.getChildAt(0).getLayoutParams()).leftMargin);
        assertEquals(right / 2, ((RelativeLayout.LayoutParams) bars.getChildAt(1).getLayoutParams()).leftMargin);

        TabLayout tabs = graph.findViewById(R.id.tabs);
        int[] counts = { 2, 3, 3, 4 };
        int[] windows = { 1, 2, 4, 10 };
        for (int tab = 1; tab < 4; tab++) {
            tabs.getTabAt(tab).select();
            assertEquals(String.valueOf(counts[tab]), number.getText().toString());
            assertEquals("contractions in the last " + windows[tab] + " hour(s)", hours.getText().toString());
            assertEquals(counts[tab], bars.getChildCount());
        }
        // Bars up to the 100 s cap stay inside the graph.
        for (int i = 0; i < bars.getChildCount(); i++) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bars.getChildAt(i).getLayoutParams();
            assertTrue(params.height > 0 && params.height + params.bottomMargin <= bars.getHeight());
        }
    }
}
