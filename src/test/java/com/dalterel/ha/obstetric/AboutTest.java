/*
 * Robolectric tests that open each About screen from the main screen's side menu and check the
 * rows, titles and notes shown. openFromSideMenu starts MainActivity and fires the menu item. It
 * asserts that the intent started next names the expected screen, then builds that screen from the
 * same intent. Content arrives asynchronously, so each test passes StandIn.waitFor a condition on
 * the view before it asserts anything. StandIn.start runs before every test.
 */
package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.about.AboutThisAppActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.about.OtherAppsActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.about.TermsOfUseActivity;
import com.dalterel.ha.obstetric.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J4-J6: side menu → About this app, Other apps, Terms of use, each filled from the web service's
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    /** Starts the app, taps the side menu's entry and returns the screen it opens. */
    private <T extends android.app.Activity> ActivityController<T> openFromSideMenu(int itemId, Class<T> screen) {
        // setup() takes the main screen through create, start and resume, so its side menu is
        // ready to act on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = main.findViewById(R.id.navigation_view);
        // Runs the item's action as a tap would. The 0 means no flags.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the menu started, so it gets whatever extras
        // the menu put on it.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutListsTitlesAndVersionAndOpensNotes() throws Exception {
        ActivityController<AboutThisAppActivity> controller = openFromSideMenu(R.id.nav_about_this_app, AboutThisAppActivity.class);
        AboutThisAppActivity about = controller.get();
        final ListView listView = about.findViewById(R.id.list_view);
        // Waits until an adapter is set, which means the list has been filled once.
        StandIn.waitFor(() -> listView.getAdapter() != null);

        // Back after a while (screen off and on): the list is fetched again, not added to.
        final ListAdapter first = listView.getAdapter();
        // Pausing and resuming imitates leaving the screen and coming back. Waiting for a
        // different adapter object shows the list was reloaded, and the count of 6 below shows the
        // new rows replaced the old ones.
        controller.pause().resume();
        StandIn.waitFor(() -> listView.getAdapter() != first);

        // Four titles, a blank footer, then the version row.
        ListAdapter adapter = listView.getAdapter();
        assertEquals(6, adapter.getCount());
        assertEquals("About the app", text(adapter.getView(0, null, listView), R.id.title));
        View version = adapter.getView(5, null, listView);
        assertEquals("Version", text(version, R.id.title));
        assertEquals("1.0", text(version, R.id.detail));

        // The blank footer under the titles (it takes the keys' selection) has no note.
        listView.performItemClick(adapter.getView(4, null, listView), 4, 0);
        // The footer at position 4 pushes no note, so the fragment back stack stays empty.
        assertEquals(0, about.getFragmentManager().getBackStackEntryCount());

        // Position 1 is the Disclaimer. Its note is shown in fragment_container, and the action
        // bar takes its title.
        listView.performItemClick(adapter.getView(1, null, listView), 1, 0);
        assertEquals("Disclaimer", about.getSupportActionBar().getTitle());
        assertTrue(text(about.findViewById(R.id.fragment_container), R.id.note).startsWith("The information in this app"));

        about.onBackPressed();
        // The main looper is idled so that work posted by the back press runs before the title is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("About this app", about.getSupportActionBar().getTitle());
        // With no note left on the stack, a second back press finishes the screen.
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void aNoteStaysOpenWhenThePhoneTurns() throws Exception {
        ActivityController<AboutThisAppActivity> controller = openFromSideMenu(R.id.nav_about_this_app, AboutThisAppActivity.class);
        final ListView listView = controller.get().findViewById(R.id.list_view);
        StandIn.waitFor(() -> listView.getAdapter() != null);
        listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 0);

        // recreate() destroys the screen and builds a new instance, as a turn of the phone would.
        // The note and its title must come back on the new instance.
        AboutThisAppActivity about = controller.recreate().get();
        assertEquals("Disclaimer", about.getSupportActionBar().getTitle());
        assertTrue(text(about.findViewById(R.id.fragment_container), R.id.note).startsWith("The information in this app"));
        about.onBackPressed();
        // Back closes the restored note rather than the screen, which shows the back stack
        // survived recreation as well.
        assertFalse(about.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("About this app", about.getSupportActionBar().getTitle());
    }

    @Test
    public void otherAppsListedAndTapOpensLink() throws Exception {
        OtherAppsActivity apps = openFromSideMenu(R.id.nav_other_apps, OtherAppsActivity.class).get();
        final ListView listView = apps.findViewById(R.id.list_view);
        // Here the list's adapter is already set before its rows arrive, so the wait is on its
        // count rather than on the adapter itself.
        StandIn.waitFor(() -> listView.getAdapter().getCount() > 0);

        assertEquals(3, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("HA Go", text(row, R.id.name));
        assertEquals("Your health records and medication in one place.", text(row, R.id.desc));

        // Tapping an app opens its store page through an ACTION_VIEW intent carrying the link.
        listView.performItemClick(row, 1, 0);
        Intent intent = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dalterel.ha.go", intent.getDataString());
    }

    @Test
    public void termsOfUseInTheAppsLanguage() throws Exception {
        // The language is set before the screen opens, so both the title and the terms text are
        // expected in Chinese.
        MyApplication.getInstance().setLanguage("zh");
        TermsOfUseActivity terms = openFromSideMenu(R.id.nav_terms_of_use, TermsOfUseActivity.class).get();
        final TextView textView = terms.findViewById(R.id.note);
        StandIn.waitFor(() -> textView.length() > 0);

        assertEquals("使用條款", terms.getSupportActionBar().getTitle());
        assertTrue(textView.getText().toString().startsWith("使用條款\n\n使用本程式即表示你同意"));
    }
}
