package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.MilestoneActivity;
import com.dalterel.ha.obstetric.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J52: Milestone from the side menu, the articles read against the service's counts.
 */
@RunWith(RobolectricTestRunner.class)
public class MilestoneTest {

    private MainActivity mMain;
    private MyApplication mApplication;

    @Before
    public void startApp() throws Exception {
        StandIn.start();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mApplication = MyApplication.getInstance();
        // The stand-in serves 16 articles, 5 of them must-read.
        StandIn.waitFor(() -> mApplication.getAllArticlesCount() == 16 && mApplication.getMustReadArticlesCount() == 5);
    }

    /** An article stored as read. */
    private static void read(long id, boolean mustRead) {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getXml(), Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("is_must_read", mustRead ? 1 : 0);
        values.put("is_read", 1);
        db.insert("articles", null, values);
        db.close();
    }

    private static int visible(MilestoneActivity milestone, String prefix, int count) {
        int visible = 0;
        for (int i = 1; i <= count; i++) {
            int id = milestone.getResources().getIdentifier(prefix + i, "id", milestone.getPackageName());
            if (milestone.findViewById(id).getVisibility() == View.VISIBLE) {
                visible++;
            }
        }
        return visible;
    }

    @Test
    public void sideMenuMilestoneShowsPercentsAndIcons() {
        // 3 of 16 read, 2 of them must-read: 18% (3 icons of 20) and 40% (2 of 5).
        read(101, true);
        read(102, false);
        read(105, true);

        ((NavigationView) mMain.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_milestone, 0);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(MilestoneActivity.class.getName(), intent.getComponent().getClassName());
        MilestoneActivity milestone = Robolectric.buildActivity(MilestoneActivity.class, intent).setup().get();

        assertEquals("Milestone", milestone.getSupportActionBar().getTitle());
        assertEquals("18%", ((TextView) milestone.findViewById(R.id.other_articles_percent)).getText().toString());
        assertEquals("40%", ((TextView) milestone.findViewById(R.id.must_read_precent)).getText().toString());
        assertEquals(3, visible(milestone, "milestone_other_", 20));
        assertEquals(2, visible(milestone, "milestone_mustread_", 5));
    }
}
