/*
 * Robolectric tests of MainActivity's Library section, covering its by-category and by-week tabs
 * and the toolbar search. Before each test StandIn is started, MainActivity is built and the
 * Library item of the bottom navigation is selected; tests then find the tab fragments as children
 * of the fragment in main_container. RecyclerView rows are tapped with real touch events, and the
 * intent each tap starts is used to build an ArticleListActivity, which is waited on until its
 * progress bar is GONE and checked for its title and rows.
 */
package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.library.ArticleActivity;
import com.dalterel.ha.obstetric.controllers.main.library.ArticleListActivity;
import com.dalterel.ha.obstetric.controllers.main.library.MainLibraryByCategoryFragment;
import com.dalterel.ha.obstetric.controllers.main.library.MainLibraryByWeekFragment;
import com.dalterel.ha.obstetric.models.classes.Article;
import com.dalterel.ha.obstetric.models.classes.Category;
import com.dalterel.ha.obstetric.views.adapters.LibraryByCategoryAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * J49-J51: MainActivity's Library section, by category, by week and by search keyword, each
 * listing the stand-in's articles; a listed article opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Rebuilt for each test by the setup method, so no state carries over between tests.
     */
    private MainActivity mMain;

    @Before
    public void openLibrary() throws Exception {
        StandIn.start();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) mMain.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_library);
        // Lets the navigation's fragment change commit before tab() looks in main_container.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab's fragment of the Library section. */
    private Fragment tab(Class<? extends Fragment> type) {
        // The tabs live in the child fragment manager of the Library fragment; a missing tab fails
        // the test with an AssertionError instead of returning null.
        Fragment library = mMain.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment fragment : library.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A finger's tap on the row at position, then the screen that the tap started. */
    private Intent tap(RecyclerView list, int position, Class<? extends Activity> screen) {
        // Idling first makes sure the list is laid out, so the view holder at the position exists.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The centre of the row, in the list's own coordinates, because getLeft and getTop are
        // relative to the parent list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the clock by a second lets click handling posted with a delay run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The article list that the intent opens, once the stand-in has answered. */
    private static ArticleListActivity articles(Intent intent) throws Exception {
        // Built from the tapped intent so its extras reach the screen; the extra title must become
        // the action bar title.
        ArticleListActivity screen = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        final View progress = screen.findViewById(R.id.progress_bar);
        StandIn.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(intent.getStringExtra("title"), screen.getSupportActionBar().getTitle());
        return screen;
    }

    /** The titles of the article list that the intent opens. */
    private static List<String> titles(Intent intent) throws Exception {
        ListView listView = articles(intent).findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A new view per position with no convertView, so each title reflects the adapter's
            // data.
            titles.add(text(listView.getAdapter().getView(i, null, listView), R.id.title));
        }
        return titles;
    }

    @Test
    public void byCategoryListsTheCategorysArticles() throws Exception {
        final RecyclerView list = tab(MainLibraryByCategoryFragment.class).getView().findViewById(R.id.recycler_view);
        // Waits for the five categories, then idles so their view holders are bound before
        // reading.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Must read", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.text));

        // Row 2 is the Exercise category, whose title is passed in the intent.
        Intent intent = tap(list, 2, ArticleListActivity.class);
        assertEquals("Exercise", intent.getStringExtra("title"));
        ArticleListActivity screen = articles(intent);
        ListView listView = screen.findViewById(R.id.list_view);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("Walking is good exercise", text(listView.getAdapter().getView(0, null, listView), R.id.title));
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("Pelvic floor exercises", text(row, R.id.title));
        // The circle is visible while an article is unread; the steps below expect it to go
        // invisible once opened.
        assertEquals(View.VISIBLE, row.findViewById(R.id.circle).getVisibility());

        // A row opens its article, which is read from then on.
        listView.performItemClick(row, 1, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(112, ((Article) opened.getSerializableExtra("article")).getId());
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, opened).setup().get();
        assertEquals("Pelvic floor exercises", article.getSupportActionBar().getTitle());
        // Building the article screen marks it read, and the same adapter's fresh view already
        // shows it.
        assertEquals(View.INVISIBLE, listView.getAdapter().getView(1, null, listView).findViewById(R.id.circle).getVisibility());
        // Listed again, the article shows as read.
        listView = articles(intent).findViewById(R.id.list_view);
        assertEquals(View.INVISIBLE, listView.getAdapter().getView(1, null, listView).findViewById(R.id.circle).getVisibility());
        assertEquals(View.VISIBLE, listView.getAdapter().getView(0, null, listView).findViewById(R.id.circle).getVisibility());

        // The first row, rebound to a category without an image, shows no image.
        final View first = list.findViewHolderForAdapterPosition(0).itemView;
        final ImageView image = first.findViewById(R.id.image);
        // Each check idles the looper for 50 ms so the image load's main-thread work can run, and
        // waits until the first row has a drawable.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return image.getDrawable() != null;
        });
        ((LibraryByCategoryAdapter) list.getAdapter()).setCategories(new ArrayList<>(Collections.singletonList(
                new Category(new JSONObject("{\"id\": 9, \"name\": \"Other\"}")))));
        // Idling rebinds the same view holder to the new category, so the drawable must be cleared
        // rather than left from the earlier image.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, list.findViewHolderForAdapterPosition(0).itemView);
        assertNull(image.getDrawable());
    }

    @Test
    public void byWeekListsTheGroupsArticles() throws Exception {
        ((TabLayout) mMain.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Lets the tab change attach the by-week fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tab(MainLibraryByWeekFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(10, list.getAdapter().getItemCount());

        // Row 1 is the group for weeks 5 to 8, and its article list is checked in order.
        Intent intent = tap(list, 1, ArticleListActivity.class);
        assertEquals("Weeks 5–8", intent.getStringExtra("title"));
        assertEquals(Arrays.asList("Your first antenatal visit", "Folic acid every day", "Coping with morning sickness"),
                titles(intent));
    }

    @Test
    public void searchListsTheMatchingArticlesOrNone() throws Exception {
        Toolbar toolbar = mMain.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("BLOOD", true);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("Watch your blood pressure", "Glucose tolerance test"), titles(intent));

        // Expanded again before the second query, which matches nothing.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("zebra", true);
        // A query without matches still opens the list screen, showing no rows.
        assertEquals(new ArrayList<String>(), titles(shadowOf(mMain).getNextStartedActivity()));
    }
}
