package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.home.MyJourneyActivity;
import com.dalterel.ha.obstetric.controllers.main.library.ArticleActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.schedule.EventDetailActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.profile.ProfileActivity;
import com.dalterel.ha.obstetric.models.classes.Alert;
import com.dalterel.ha.obstetric.models.classes.Article;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Event;
import com.dalterel.ha.obstetric.models.classes.Type;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.HomeArticleRecyclerViewAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * J44-J48: the Home section (week and day, the next event, the tip, the day's articles from the
 * web service's stand-in), the article screen and the other screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    private MyApplication mApp;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        mApp = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : mControllers) {
            controller.destroy();
        }
    }

    private <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.add(controller);
        return controller;
    }

    /** Due date so that today is the given day of the given week of the pregnancy. */
    private void setTodayTo(int week, int day) {
        Calendar dueDate = Calendar.getInstance();
        dueDate.add(Calendar.DAY_OF_YEAR, MyApplication.getAddDaysToLmp() - ((week - 1) * 7 + day - 1));
        mApp.setDueDate(dueDate);
    }

    /** The app's start, once the day's articles have come in. */
    private MainActivity startHome() throws Exception {
        MainActivity main = start(MainActivity.class, null).get();
        final RecyclerView articles = main.findViewById(R.id.article_recycler_view);
        StandIn.waitFor(() -> articles.getAdapter().getItemCount() > 1);
        return main;
    }

    private Event insertEvent(String title, int daysFromNow) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, daysFromNow);
        Type type = new Type(0, "Checkup", 0, R.drawable.dot_event_checkup);
        Event event = new Event(title, "Clinic", type, time, new Alert(0, "None", 0), "");
        event.setId(Utilities.handleEvent(mApp, Enum.Operation.INSERT, event));
        return event;
    }

    private static View articleRow(MainActivity main, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = main.findViewById(R.id.article_recycler_view);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View infoRow(MainActivity main, int position) {
        ListView listView = main.findViewById(R.id.info_list_view);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(listView).populateItems();
        return listView.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int count(String sql, String... args) {
        SQLiteDatabase db = mApp.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery(sql, args);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /** The stand-in's rating of an article: a change from 0 to 0 only reads it. */
    private static JSONObject rating(long id) throws Exception {
        URL url = new URL(System.getProperty("api.url") + "article/rate.aspx?id=" + id + "&old_rate=0&new_rate=0");
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** J44: Home opens first with the week and day, the next event (no tip before the due date) and the day's articles. */
    @Test
    public void homeShowsWeekDayNextEventAndTheDaysArticles() throws Exception {
        setTodayTo(20, 1);
        insertEvent("Last checkup", -1);
        insertEvent("Glucose test", 10);
        insertEvent("Scan", 2);

        MainActivity main = startHome();

        BottomNavigationView sections = main.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.nav_home, sections.getSelectedItemId());
        assertEquals("Week 20, Day 1", ((TextView) main.findViewById(R.id.week_and_day)).getText().toString());

        // The next event only: not the past one, nor the later one added before it.
        ListView info = main.findViewById(R.id.info_list_view);
        assertEquals(1, info.getAdapter().getCount());
        assertEquals("Scan", text(infoRow(main, 0), R.id.title));

        // The header, then week 20 day 1's one article, unread, with its category and picture.
        RecyclerView articles = main.findViewById(R.id.article_recycler_view);
        assertEquals(2, articles.getAdapter().getItemCount());
        View row = articleRow(main, 1);
        assertEquals("Feeling the first kicks", text(row, R.id.title));
        assertEquals("Most mothers feel the baby move between weeks eighteen and twenty-two.", text(row, R.id.content));
        assertEquals("Baby's growth", text(row, R.id.category));
        assertEquals(View.VISIBLE, row.findViewById(R.id.circle).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.card_view).getVisibility());

        // Its row, rebound to an article without a category icon, shows no icon.
        final ImageView icon = row.findViewById(R.id.category_image);
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return icon.getDrawable() != null;
        });
        ((HomeArticleRecyclerViewAdapter) articles.getAdapter()).updateArticles(new ArrayList<>(Collections.singletonList(
                new Article(new JSONObject("{\"id\": 1, \"title\": \"No category\", \"desc\": \"\", \"cat_icon\": \"\", \"photo\": \"\"}")))));
        assertSame(row, articleRow(main, 1));
        assertNull(icon.getDrawable());

        // The header leads to the Library section.
        articleRow(main, 0).performClick();
        assertEquals(R.id.nav_library, sections.getSelectedItemId());
    }

    /** J45: an article opens on its page; back on Home its dot is gone, the table counts it for Milestone, and so does a new start. */
    @Test
    public void readingAnArticleMarksItRead() throws Exception {
        setTodayTo(20, 3);
        MainActivity main = startHome();

        articleRow(main, 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(View.INVISIBLE, articleRow(main, 1).findViewById(R.id.circle).getVisibility());

        ActivityController<ArticleActivity> controller = start(ArticleActivity.class, intent);
        ArticleActivity article = controller.get();
        assertEquals("The morphology scan", article.getSupportActionBar().getTitle());
        WebView webView = article.findViewById(R.id.web_view);
        assertEquals(System.getProperty("api.url") + "article/detail.aspx?lang=en&id=109", shadowOf(webView).getLastLoadedUrl());

        article.onBackPressed();
        assertEquals(View.INVISIBLE, articleRow(main, 1).findViewById(R.id.circle).getVisibility());
        // Milestone's own counts: read, and read among the must-read (109 is a must-read one).
        assertEquals(1, count("SELECT * FROM articles WHERE is_read = ?", "1"));
        assertEquals(1, count("SELECT * FROM articles WHERE is_must_read = ? AND is_read = ?", "1", "1"));
        assertTrue(Utilities.getArticle(mApp, 109).getIsMustRead());

        // Started again, Home takes the read state from the table.
        MainActivity again = startHome();
        assertEquals(View.INVISIBLE, articleRow(again, 1).findViewById(R.id.circle).getVisibility());
    }

    /** J46: the stars reach the service with the old star, the table keeps them, and share sends the article's address. */
    @Test
    public void ratingAndSharingAnArticle() throws Exception {
        setTodayTo(28, 2);
        MainActivity main = startHome();
        articleRow(main, 1).performClick();
        ArticleActivity article = start(ArticleActivity.class, shadowOf(main).getNextStartedActivity()).get();

        final int before = rating(111).getInt("count");
        RatingBar ratingBar = article.findViewById(R.id.rating_bar);
        ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 4, true);
        StandIn.waitFor(() -> rating(111).getInt("count") == before + 1);
        assertEquals(1, count("SELECT * FROM articles WHERE id = ? AND star = ?", "111", "4"));

        // A changed star replaces the old one at the service: still one more rating, not two.
        final double mean = rating(111).getDouble("rate");
        ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 2, true);
        StandIn.waitFor(() -> rating(111).getDouble("rate") != mean);
        assertEquals(before + 1, rating(111).getInt("count"));
        assertEquals(1, count("SELECT * FROM articles WHERE id = ? AND star = ?", "111", "2"));

        // Opened again from a new start, the screen shows the star kept.
        MainActivity again = startHome();
        articleRow(again, 1).performClick();
        ArticleActivity reopened = start(ArticleActivity.class, shadowOf(again).getNextStartedActivity()).get();
        assertEquals(2f, ((RatingBar) reopened.findViewById(R.id.rating_bar)).getRating(), 0f);

        shadowOf(article).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(System.getProperty("api.url") + "article/detail.aspx?lang=en&id=111", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J47: the next event's row opens that event. */
    @Test
    public void nextEventOpensItsDetail() throws Exception {
        setTodayTo(12, 1);
        Event event = insertEvent("Scan", 3);
        MainActivity main = startHome();

        ListView info = main.findViewById(R.id.info_list_view);
        info.performItemClick(infoRow(main, 0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
        Event sent = (Event) intent.getSerializableExtra("event");
        assertNotNull(sent);
        assertEquals(event.getId(), sent.getId());
        assertEquals("Scan", sent.getTitle());
        assertFalse(start(EventDetailActivity.class, intent).get().isFinishing());
    }

    /** J48: once the due date has come, the tip row (after the event) opens Profile with its status choice; born, the tip is gone. */
    @Test
    public void tipOpensProfileToUpdateTheStatus() throws Exception {
        setTodayTo(41, 1);
        insertEvent("Checkup", 1);
        // (The service has no articles for week 41.)
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        MainActivity main = controller.get();

        ListView info = main.findViewById(R.id.info_list_view);
        assertEquals(2, info.getAdapter().getCount());
        assertEquals("Tip", text(infoRow(main, 1), R.id.title));
        assertEquals("Has your baby arrived? Update your status", text(infoRow(main, 1), R.id.date));
        info.performItemClick(infoRow(main, 1), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_update_status", false));

        ActivityController<ProfileActivity> profile = start(ProfileActivity.class, intent);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mApp.getStatus());

        profile.pause().stop().destroy();
        mControllers.remove(profile);
        controller.pause().resume();
        assertEquals(1, info.getAdapter().getCount());
        assertEquals("Checkup", text(infoRow(main, 0), R.id.title));
    }

    /** The week and day lead to My Journey. */
    @Test
    public void weekAndDayLeadToMyJourney() throws Exception {
        setTodayTo(8, 1);
        MainActivity main = startHome();

        main.findViewById(R.id.my_journey).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyJourneyActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getExtras());
    }
}
