package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.checklist.ChecklistActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.glucose.BloodGlucoseActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.information.HospitalInformationActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.links.UsefulLinksActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.pressure.BloodPressureActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.reminder.ReminderActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.schedule.ScheduleActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.timer.TimerActivity;
import com.dalterel.ha.obstetric.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J33-J34: MainActivity's Tools section, its eight tiles and the useful links.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private MainActivity mMain;
    private GridView mGridView;

    @Before
    public void openTools() throws Exception {
        // Hospital information and the useful links ask the web service.
        StandIn.start();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) mMain.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_tools);
        shadowOf(Looper.getMainLooper()).idle();
        mGridView = mMain.findViewById(R.id.grid_view);
    }

    /** Taps the tile at position and returns the intent it started, checked against screen. */
    private Intent tapTile(int position, Class<?> screen) {
        mGridView.performItemClick(mGridView.getAdapter().getView(position, null, mGridView), position, position);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eightTilesEachOpeningItsScreen() {
        Class<?>[] screens = {HospitalInformationActivity.class, ScheduleActivity.class, ReminderActivity.class,
                UsefulLinksActivity.class, ChecklistActivity.class, TimerActivity.class,
                BloodGlucoseActivity.class, BloodPressureActivity.class};
        String[] labels = {"Hospital information", "Antenatal checkup schedule", "Reminders", "Useful links",
                "Hospital bag checklist", "Contraction timer", "Blood glucose monitoring", "Blood pressure monitoring"};
        // The screens' own titles: reminders opened without a type list them all.
        int[] titles = {R.string.ha_obstetric_information, R.string.antenatal_checkup, R.string.all_reminders,
                R.string.useful_links, R.string.hospital_bag_checklist, R.string.contraction_timer,
                R.string.blood_glucose_monitoring, R.string.blood_pressure_monitoring};

        assertEquals(8, mGridView.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(labels[i], text(mGridView.getAdapter().getView(i, null, mGridView), R.id.title));
            Intent intent = tapTile(i, screens[i]);
            @SuppressWarnings("unchecked")
            ActivityController<? extends AppCompatActivity> controller =
                    Robolectric.buildActivity((Class<? extends AppCompatActivity>) screens[i], intent).setup();
            assertEquals(mMain.getString(titles[i]), controller.get().getSupportActionBar().getTitle());
            // Screens that listen on the app-wide EventBus let go of it.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void usefulLinksInTheAppsLanguageAndTapOpensLink() throws Exception {
        MyApplication.getInstance().setLanguage("zh");
        UsefulLinksActivity links = Robolectric.buildActivity(UsefulLinksActivity.class, tapTile(3, UsefulLinksActivity.class)).setup().get();
        final ListView listView = links.findViewById(R.id.list_view);
        StandIn.waitFor(() -> listView.getAdapter().getCount() > 0);

        assertEquals("實用連結", links.getSupportActionBar().getTitle());
        assertEquals(4, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("家庭健康服務", text(row, R.id.title));

        listView.performItemClick(row, 1, 1);
        Intent intent = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.fhs.gov.hk/", intent.getDataString());
    }
}
