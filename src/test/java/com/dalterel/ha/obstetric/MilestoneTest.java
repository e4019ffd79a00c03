package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.library.ArticleActivity;
import com.dalterel.ha.obstetric.controllers.main.library.ArticleListActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.MilestoneActivity;
import com.dalterel.ha.obstetric.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J52: Milestone, the articles read against the service's counts, from the side menu and from the
 * pop-up that reading an article brings when it passes a milestone step.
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

    /**
     * Reads the article at position of a category's list (what a tap on the category opens):
     * its article screen is opened.
     */
    private static void read(long categoryId, int position) throws Exception {
        Intent intent = new Intent().putExtra("category_id", categoryId);
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        final ListView listView = list.findViewById(R.id.list_view);
        StandIn.waitFor(() -> listView.getAdapter().getCount() > position);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, 0);
        Robolectric.buildActivity(ArticleActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    /** The milestone pop-ups shown on this test's main screen. */
    private int popUps() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == mMain) {
                count++;
            }
        }
        return count;
    }

    private static String text(MilestoneActivity milestone, int id) {
        return ((TextView) milestone.findViewById(id)).getText().toString();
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
    public void readingPopsUpMilestoneAndSideMenuShowsIt() throws Exception {
        // The first must-read article: 1 of 16 (6%, a first 5% step) and 1 of 5 must-read (20%).
        read(1, 0);
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertEquals("A new milestone!", ((TextView) popUp.findViewById(R.id.title)).getText().toString());
        popUp.findViewById(R.id.positive_button).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(MilestoneActivity.class.getName(), intent.getComponent().getClassName());
        MilestoneActivity milestone = Robolectric.buildActivity(MilestoneActivity.class, intent).setup().get();
        assertEquals("Milestone", milestone.getSupportActionBar().getTitle());
        assertEquals("6%", text(milestone, R.id.other_articles_percent));
        assertEquals("20%", text(milestone, R.id.must_read_precent));
        assertEquals(1, visible(milestone, "milestone_other_", 20));
        assertEquals(1, visible(milestone, "milestone_mustread_", 5));

        // Two more, one of them must-read: 3 of 16 (18%), 2 of 5 (40%), from the side menu.
        read(2, 0);
        read(1, 1);
        ((NavigationView) mMain.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_milestone, 0);
        intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(MilestoneActivity.class.getName(), intent.getComponent().getClassName());
        milestone = Robolectric.buildActivity(MilestoneActivity.class, intent).setup().get();
        assertEquals("18%", text(milestone, R.id.other_articles_percent));
        assertEquals("40%", text(milestone, R.id.must_read_precent));
        assertEquals(3, visible(milestone, "milestone_other_", 20));
        assertEquals(2, visible(milestone, "milestone_mustread_", 5));
    }

    @Test
    public void popUpOnlyWhenAStepNotYetAnnouncedIsReached() throws Exception {
        // As if the service held 40 articles, 10 of them must-read: a step every 2 articles read,
        // and every 2 must-read ones.
        mApplication.setAllArticlesCount(40);
        mApplication.setMustReadArticlesCount(10);

        read(2, 0); // 1 of 40: 2%, below the first 5%
        assertEquals(0, popUps());
        read(2, 1); // 2 of 40: 5%
        assertEquals(1, popUps());
        assertEquals(1, mApplication.getAllArticlesPopUpCount());
        read(2, 1); // the same article again: no new step
        assertEquals(1, popUps());

        // With many more articles, 2 must-read of 10 (20%) is a step of its own; the 5% step
        // already announced stays so.
        mApplication.setAllArticlesCount(1000);
        read(1, 0);
        assertEquals(1, popUps());
        read(1, 1);
        assertEquals(2, popUps());
        assertEquals(1, mApplication.getAllArticlesPopUpCount());
        assertEquals(1, mApplication.getMustReadArticlesPopUpCount());
    }
}
