/*
 * Robolectric tests that drive the hospital information screens through the app's own views: the
 * activity listing hospitals, the detail fragment opened by tapping a row, its bookmark dialog,
 * the full-screen photo activity, and the delivery-ward and web-view fragments. Each test has
 * StandIn started first, opens MainActivity, then the tool, and blocks on StandIn.waitFor until
 * the progress bar it watches is GONE, so assertions read answered data. After row taps and back
 * presses the main looper is idled explicitly, because fragment transactions and posted callbacks
 * only run when it is. The saved bookmark is read back from default shared preferences.
 */
package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.information.HospitalDetailFragment;
import com.dalterel.ha.obstetric.controllers.main.tools.information.HospitalInformationActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.information.HospitalPhotoActivity;
import com.dalterel.ha.obstetric.models.classes.Hospital;
import com.dalterel.ha.obstetric.models.classes.Unit;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;
import com.dalterel.ha.obstetric.views.adapters.HospitalAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J29-J32: the hospital information tool, its hospitals' detail, my hospital and the photos, from
 * the web service's stand-in. The tool is started by its own intent (no extras), as its Tools tile
 * does (ToolsTest taps it).
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalTest {

    /**
     * Runs before every test, so each activity a test builds finds StandIn already started.
     */
    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    /** Starts the app, then the tool, and waits for the service's list. */
    private HospitalInformationActivity openTool() throws Exception {
        // Uses a fresh controller that the caller never sees; tests that must drive later
        // lifecycle steps use the overload below.
        return openTool(Robolectric.buildActivity(HospitalInformationActivity.class));
    }

    /**
     * Taking the controller lets a test keep it and later pause and resume the same activity.
     * MainActivity is built and set up first, and its instance is dropped; only its side effects
     * are wanted.
     */
    private HospitalInformationActivity openTool(ActivityController<HospitalInformationActivity> controller) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        HospitalInformationActivity tool = controller.setup().get();
        // The view is captured as final so the lambda can read it; the wait ends when the list's
        // progress bar is GONE.
        final View progressBar = tool.findViewById(R.id.progress_bar);
        StandIn.waitFor(() -> progressBar.getVisibility() == View.GONE);
        return tool;
    }

    /**
     * Builds a fresh row from the adapter rather than using an on-screen child, so the tap works
     * without layout; the position counts header views as ListView does, and the id is passed as
     * 0.
     */
    private static void clickRow(ListView listView, int position) {
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, 0);
    }

    /** Taps the list's row and waits for the hospital's detail from the service. */
    private HospitalDetailFragment openHospital(HospitalInformationActivity tool, int position) throws Exception {
        clickRow((ListView) tool.findViewById(R.id.list_view), position);
        // Lets the fragment transaction begun by the tap commit; without it the tag lookup below
        // would return null.
        shadowOf(Looper.getMainLooper()).idle();
        final HospitalDetailFragment detail = (HospitalDetailFragment) tool.getFragmentManager().findFragmentByTag("hospital_detail_fragment");
        // Waits on the fragment's own progress bar, which is separate from the list's.
        StandIn.waitFor(() -> detail.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return detail;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Passing a null convertView makes a new view each call, so the text read reflects the
     * adapter's current data, not a recycled row.
     */
    private static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, or 0 when it has no
     * drawable, so tests can compare against R.drawable constants; an unmarked row gives 0.
     */
    private static int markOf(View row, int id) {
        ImageView imageView = row.findViewById(id);
        return imageView.getDrawable() == null ? 0 : shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsTheServicesHospitalsAndKeepsThem() throws Exception {
        // Set before the tool opens, so the list's first draw already knows the bookmark; only
        // position 1 is expected to carry the mark.
        MyApplication.getInstance().setMyHospitalId(2);
        HospitalInformationActivity tool = openTool();
        assertEquals("Hospital information", tool.getSupportActionBar().getTitle());
        ListView listView = tool.findViewById(R.id.list_view);
        assertEquals(4, listView.getAdapter().getCount());
        View first = row(listView, 0);
        assertEquals("Harbour View Hospital", text(first, R.id.name));
        assertEquals("1 Harbour Road, Wan Chai", text(first, R.id.address));
        assertEquals("2000 1001", text(first, R.id.phone));
        assertEquals(0, markOf(first, R.id.hospital_image));
        assertEquals(R.drawable.icon_myhospital_selected, markOf(row(listView, 1), R.id.hospital_image));

        // Kept in the hospitals table: the next start lists them before the service answers, and
        // its answer updates the same rows.
        HospitalInformationActivity again = Robolectric.buildActivity(HospitalInformationActivity.class).setup().get();
        ListView againList = again.findViewById(R.id.list_view);
        assertEquals(4, againList.getAdapter().getCount());
        // Read before any wait, so it comes from the stored rows; checking the last row's phone
        // shows whole records are kept, not just names.
        assertEquals("2000 4001", text(row(againList, 3), R.id.phone));
        final View progressBar = again.findViewById(R.id.progress_bar);
        StandIn.waitFor(() -> progressBar.getVisibility() == View.GONE);
        // The same count after the answer shows the rows were updated in place rather than added
        // again.
        assertEquals(4, againList.getAdapter().getCount());
    }

    @Test
    public void detailShowsPhotosContactsAndOpensMapDialerAndWebsite() throws Exception {
        HospitalInformationActivity tool = openTool();
        HospitalDetailFragment detail = openHospital(tool, 0);
        assertEquals("Hospital detail", tool.getSupportActionBar().getTitle());

        // One dot a photo, on the first view of the hospital.
        assertEquals(2, ((LinearLayout) detail.getView().findViewById(R.id.dots_layout)).getChildCount());
        // The photo header, then name, address, two phones, website and fax.
        ListView listView = detail.getView().findViewById(R.id.detail_list_view);
        // The detail list has the photo header at position 0, so every content row is shifted by
        // one compared with a hospital that has no photos.
        assertEquals(7, listView.getAdapter().getCount());
        assertEquals("Harbour View Hospital", text(row(listView, 1), R.id.title));
        assertEquals("1 Harbour Road, Wan Chai", text(row(listView, 2), R.id.detail));
        assertEquals("Labour ward", text(row(listView, 4), R.id.title));
        assertEquals("https://hospital1.example/", text(row(listView, 5), R.id.detail));
        assertEquals("2000 1009", text(row(listView, 6), R.id.detail));
        ListView others = detail.getView().findViewById(R.id.others_list_view);
        assertEquals(3, others.getAdapter().getCount());
        assertEquals("Delivery ward, 5th floor", text(row(others, 0), R.id.title));
        assertEquals("Hospital tour", text(row(others, 2), R.id.title));

        // Each getNextStartedActivity call consumes one intent, so each tap is checked against the
        // intent it started. The address row opens a map VIEW intent carrying the address in its q
        // parameter.
        clickRow(listView, 2);
        Intent map = shadowOf(tool).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("1 Harbour Road, Wan Chai", map.getData().getQueryParameter("q"));
        // Row 4 is the second phone; its dial intent keeps the number's space after tel:.
        clickRow(listView, 4);
        Intent dial = shadowOf(tool).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2000 1002", dial.getDataString());
        clickRow(listView, 5);
        assertEquals("https://hospital1.example/", shadowOf(tool).getNextStartedActivity().getDataString());

        // Back pops the detail; idling runs the pop before the title and list visibility are
        // checked.
        tool.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hospital information", tool.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, tool.findViewById(R.id.list_view).getVisibility());
    }

    /** Waits, without running the main looper, until OkHttp has returned from every call. */
    private static void waitForCalls() throws Exception {
        // Reaches the private okHttpClient field of NetWorkWorker's singleton by reflection, only
        // to read its Dispatcher.
        Field client = NetWorkWorker.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(NetWorkWorker.getInstance())).dispatcher();
        // Polls every 20 ms, at most 500 times (about 10 s), and returns quietly on timeout. The
        // main looper is not run, so results posted to it stay queued.
        for (int i = 0; i < 500 && dispatcher.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    /** The screen comes back (a second resume) while the detail is shown, and the service answers again. */
    @Test
    public void detailAnsweredAgainIsMergedOnTheMainThread() throws Exception {
        ActivityController<HospitalInformationActivity> controller = Robolectric.buildActivity(HospitalInformationActivity.class);
        HospitalDetailFragment detail = openHospital(openTool(controller), 0);
        // Reads the Hospital held in the fragment's arguments; the checks below expect the second
        // answer to replace its phones list on this same object.
        Hospital hospital = (Hospital) detail.getArguments().getSerializable("hospital");
        ArrayList<Unit> phones = hospital.getPhones();
        // Pausing and resuming the kept controller makes the activity ask the service again while
        // the detail is still shown.
        controller.pause().resume();
        waitForCalls();
        // The answer is in, but the main thread has not run yet: the lists still read what they show.
        assertSame(phones, hospital.getPhones());
        // Running the main looper applies the queued answer; the list is then a new one, and the
        // row count stays 7, so nothing was added twice.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(phones, hospital.getPhones());
        assertEquals(7, ((ListView) detail.getView().findViewById(R.id.detail_list_view)).getAdapter().getCount());
    }

    /** A row recycled for a hospital that the service gives no phone. */
    @Test
    public void listRowOfHospitalWithoutPhoneShowsNoNumber() throws Exception {
        // Built without MainActivity and without waiting; only its ListView is needed as a parent
        // for the adapter's rows.
        HospitalInformationActivity tool = Robolectric.buildActivity(HospitalInformationActivity.class).setup().get();
        ArrayList<Hospital> hospitals = new ArrayList<>();
        // The first hospital has a phone and the second has none, so recycling the first row tests
        // that stale text is cleared.
        hospitals.add(new Hospital(new JSONObject("{\"id\":1,\"title\":\"A\",\"desc\":\"a\",\"tel_1_title\":\"\",\"tel_1\":\"2000 1001\"}")));
        hospitals.add(new Hospital(new JSONObject("{\"id\":5,\"title\":\"B\",\"desc\":\"b\"}")));
        ListView listView = tool.findViewById(R.id.list_view);
        HospitalAdapter adapter = new HospitalAdapter(tool, hospitals);
        // The row made for position 0 is passed as convertView for position 1; an empty phone text
        // shows it was reset.
        View row = adapter.getView(0, null, listView);
        assertEquals("", text(adapter.getView(1, row, listView), R.id.phone));
    }

    /** Island Bay Clinic: one phone, a fax, no photos, no website, no delivery ward. */
    @Test
    public void clinicWithoutWebsiteOrWardOpensTheRowTapped() throws Exception {
        HospitalInformationActivity tool = openTool();
        HospitalDetailFragment detail = openHospital(tool, 3);
        // No photo header: name, address, phone, fax.
        ListView listView = detail.getView().findViewById(R.id.detail_list_view);
        // Four rows and no header: name 0, address 1, phone 2, fax 3.
        assertEquals(4, listView.getAdapter().getCount());
        assertEquals("Fax", text(row(listView, 3), R.id.title));
        clickRow(listView, 3);
        // Tapping the fax row starts no activity.
        assertNull(shadowOf(tool).getNextStartedActivity());

        ListView others = detail.getView().findViewById(R.id.others_list_view);
        assertEquals("Opening hours", text(row(others, 0), R.id.title));
        clickRow(others, 0);
        assertEquals("Opening hours", tool.getSupportActionBar().getTitle());
        WebView webView = tool.getFragmentManager().findFragmentByTag("hospital_web_view_fragment").getView().findViewById(R.id.web_view);
        // The web view's content is given through loadDataWithBaseURL, so the data passed there is
        // compared.
        assertEquals("Monday to Friday, 09:00-17:00", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    /**
     * The name row is the first row after the headers, which is why the header count is its
     * position. The latest dialog's title is read before its positive button is pressed.
     */
    private static String tapNameRow(HospitalDetailFragment detail) {
        ListView listView = detail.getView().findViewById(R.id.detail_list_view);
        clickRow(listView, listView.getHeaderViewsCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.title)).getText().toString();
        dialog.findViewById(R.id.positive_button).performClick();
        return title;
    }

    private static long savedHospitalId() {
        // The default 0 stands for no saved hospital, which is what the removal step expects.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("my_hospital_id", 0);
    }

    /**
     * The steps depend on order: the first hospital is bookmarked, the second replaces it after a
     * warning, then tapping the second again removes the bookmark.
     */
    @Test
    public void myHospitalBookmarkedReplacedAndRemoved() throws Exception {
        HospitalInformationActivity tool = openTool();
        ListView list = tool.findViewById(R.id.list_view);

        HospitalDetailFragment detail = openHospital(tool, 0);
        assertEquals("Bookmarked", tapNameRow(detail));
        assertEquals(1, savedHospitalId());
        ListView detailList = detail.getView().findViewById(R.id.detail_list_view);
        // Position 1 is the name row after the photo header; its icon marks the bookmark.
        assertEquals(R.drawable.icon_myhospital_selected, markOf(row(detailList, 1), R.id.image_view));
        tool.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // A different hospital while one is bookmarked shows a warning; confirming it saves the
        // new id.
        assertEquals("Warning", tapNameRow(openHospital(tool, 1)));
        assertEquals(2, savedHospitalId());
        tool.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the replacing hospital keeps the mark.
        assertEquals(0, markOf(row(list, 0), R.id.hospital_image));
        assertEquals(R.drawable.icon_myhospital_selected, markOf(row(list, 1), R.id.hospital_image));

        detail = openHospital(tool, 1);
        assertEquals("Bookmark removed", tapNameRow(detail));
        assertEquals(0, savedHospitalId());
        detailList = detail.getView().findViewById(R.id.detail_list_view);
        // After removal the row shows the unselected icon rather than no drawable.
        assertEquals(R.drawable.icon_myhospital_unselect, markOf(row(detailList, 1), R.id.image_view));
    }

    @Test
    public void photosOpenFullScreenAndWardAndInformationRowsOpenTheirScreens() throws Exception {
        HospitalInformationActivity tool = openTool();
        HospitalDetailFragment detail = openHospital(tool, 0);

        // A tap (no swipe) on the second photo.
        ViewPager viewPager = detail.getView().findViewById(R.id.view_pager);
        // Moves the pager to the second photo so the tap below is expected to open that photo.
        viewPager.setCurrentItem(1);
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart and 2 px apart, small enough to count as a tap rather than a
        // swipe.
        viewPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        viewPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 52, 50, 0));
        Intent intent = shadowOf(tool).getNextStartedActivity();
        assertEquals(HospitalPhotoActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so its extras carry the tapped position through to the
        // photo screen's pager.
        HospitalPhotoActivity photo = Robolectric.buildActivity(HospitalPhotoActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) photo.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Maternity block", text(photo.findViewById(R.id.caption_layout), R.id.caption));

        ListView others = detail.getView().findViewById(R.id.others_list_view);
        // The first of the other rows opens the delivery-ward fragment, whose pager shows two
        // photos.
        clickRow(others, 0);
        assertEquals("Delivery ward, 5th floor", tool.getSupportActionBar().getTitle());
        View ward = tool.getFragmentManager().findFragmentByTag("hospital_delivery_fragment").getView();
        assertEquals(2, ((ViewPager) ward.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("Delivery room", text(ward, R.id.caption));
        tool.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hospital detail", tool.getSupportActionBar().getTitle());

        // The third of the other rows opens the web-view fragment with the tour text.
        clickRow(others, 2);
        assertEquals("Hospital tour", tool.getSupportActionBar().getTitle());
        WebView webView = tool.getFragmentManager().findFragmentByTag("hospital_web_view_fragment").getView().findViewById(R.id.web_view);
        assertEquals("Every Saturday at 10:00; book by phone.", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }
}
