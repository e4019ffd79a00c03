/*
 * Shows one day's blood glucose readings as seven bars, with a pager to choose the day. The
 * pager's last page is today and each page to the left is one day earlier. On a page change or on
 * resume, updateGraph turns the page into a calendar day, getBloodGlucose reads that day's row
 * from SQLite, and redrawGraph sizes and colours the bars. HandleBloodGlucoseEvent posts keep the
 * adapter's first reading current and keep the same day in view when the page count changes. The
 * menu and two layouts open the add, all-data and reminder screens.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.glucose;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.tools.reminder.ReminderActivity;
import com.dalterel.ha.obstetric.models.classes.BloodGlucose;
import com.dalterel.ha.obstetric.models.classes.Enum.Operation;
import com.dalterel.ha.obstetric.models.classes.Type;
import com.dalterel.ha.obstetric.models.events.HandleBloodGlucoseEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.BloodGlucoseDateAdapter;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BloodGlucoseActivity extends AppCompatActivity {

    protected MyApplication myApplication;

    private Toolbar mToolbar;

    private ViewPager mViewPager;
    private PagerTabStrip mPagerTabStrip;

    private LinearLayout mAllDataLayout;
    private LinearLayout mReminderLayout;

    private View mPreBreakfastView;
    private View mPostBreakfastView;
    private View mPreLunchView;
    private View mPostLunchView;
    private View mPreDinnerView;
    private View mPostDinnerView;
    private View mBedTimeView;

    private BloodGlucoseDateAdapter mBloodGlucoseDateAdapter;

    /**
     * A reading at or below 4.0 puts its bar in the exceed style in every slot except bed time,
     * which always draws in the within style.
     */
    private final double LOW_VALUE = 4.0;
    /**
     * Only the pre-breakfast bar uses this upper limit, so 5.5 there draws in the exceed style and
     * 5.0 in the within style.
     */
    private final double PRE_BREAKFAST_RECOMMENDED_DATA = 5.1;
    /**
     * Upper limit for the three post-meal bars only; pre-lunch and pre-dinner have no upper limit,
     * so 9.0 before lunch still draws in the within style.
     */
    private final double POST_RECOMMENDED_DATA = 6.7;
    private final double PER_UNIT_HEIGHT = 16;  // 1 unit = 16dp

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_glucose);

        myApplication = (MyApplication) getApplication();

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        setTitle(getString(R.string.blood_glucose_monitoring));

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);

        mAllDataLayout = (LinearLayout) findViewById(R.id.all_data);
        mReminderLayout = (LinearLayout) findViewById(R.id.reminder);

        mPreBreakfastView = findViewById(R.id.pre_breakfast_view);
        mPostBreakfastView = findViewById(R.id.post_breakfast_view);
        mPreLunchView = findViewById(R.id.pre_lunch_view);
        mPostLunchView = findViewById(R.id.post_lunch_view);
        mPreDinnerView = findViewById(R.id.pre_dinner_view);
        mPostDinnerView = findViewById(R.id.post_dinner_view);
        mBedTimeView = findViewById(R.id.bed_time_view);

        // The adapter gets the pager as well as the fragment manager, and it owns the first
        // reading that onEvent reads and updates.
        mBloodGlucoseDateAdapter = new BloodGlucoseDateAdapter(getSupportFragmentManager(), this, mViewPager);
        mViewPager.setAdapter(mBloodGlucoseDateAdapter);
        // Opening on the last page shows today, because page dates count back from the end.
        mViewPager.setCurrentItem(mBloodGlucoseDateAdapter.getCount() - 1);
        // The listener is added after the first setCurrentItem, so that selection sends no
        // callback and today's graph comes from the updateGraph(0) call below.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Positions run from oldest to newest, so position i is count-1-i days before
                // today: with 10 pages, page 9 is today (0) and page 7 is two days back.
                int index = mBloodGlucoseDateAdapter.getCount() - 1 - i;
                updateGraph(index);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mPagerTabStrip.setDrawFullUnderline(false);
        mPagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(this, R.color.colorBg));

        mAllDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(BloodGlucoseActivity.this, BloodGlucoseDataActivity.class);
                startActivity(i);
            }
        });

        mReminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open Reminder Activity
                Intent i = new Intent(BloodGlucoseActivity.this, ReminderActivity.class);
                // The reminder screen receives a Type that carries the blood glucose label;
                // putExtra takes it only because Type is Serializable or Parcelable.
                i.putExtra("type", new Type(2, BloodGlucoseActivity.this.getString(R.string.blood_glucose), 0, 0));
                startActivity(i);
            }
        });

        updateGraph(0);

        // Registered last, once the pager and adapter exist, because onEvent reads both; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language setting from MyApplication is applied to the base context before any
        // resource of this activity is loaded.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws on return from the add or data screens so that a day changed there shows its new
        // values, using the same count-1-position mapping as the page listener.
        int index = mBloodGlucoseDateAdapter.getCount() - 1 - mViewPager.getCurrentItem();
        updateGraph(index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread, so posts must come from
     * the main thread because it moves the pager.
     */
    @Subscribe
    public void onEvent(HandleBloodGlucoseEvent event) {
        Operation operation = event.getOperation();
        BloodGlucose bloodGlucose = event.getBloodGlucose();

        int currentIndex = mViewPager.getCurrentItem();
        int lastIndex = mBloodGlucoseDateAdapter.getCount() - 1;
        // May be null when no reading has been stored; the INSERT branch handles that case.
        BloodGlucose firstBloodGlucose = mBloodGlucoseDateAdapter.getFirstBloodGlucose();
        switch (operation) {
            case INSERT:
                if (firstBloodGlucose == null) {
                    mBloodGlucoseDateAdapter.setFirstBloodGlucose(bloodGlucose);

                    // First data inserted
                } else {
                    // Calendar.compareTo gives 1 when the stored first reading is later than the
                    // new one, so an insert on an earlier day becomes the new first reading, and a
                    // same-day or later insert changes nothing.
                    int diff = firstBloodGlucose.getCalendar().compareTo(bloodGlucose.getCalendar());
                    if (diff == 1) {
                        mBloodGlucoseDateAdapter.setFirstBloodGlucose(bloodGlucose);

                        // Earlier data inserted
                    }
                }
                break;
            case DELETE:
                // Only deleting the row whose calendar equals the first reading's makes the
                // adapter find its first reading again.
                int diff = firstBloodGlucose.getCalendar().compareTo(bloodGlucose.getCalendar());
                if (diff == 0) {
                    mBloodGlucoseDateAdapter.resetFirstBloodGlucose();
                }
                break;
            default:
                break;
        }

        // The page count can change with the first reading, and dates count back from the last
        // page, so shifting by the change in count keeps the same day: page 6 of 10 is three days
        // back, and after growing to 13 pages, page 9 is still three days back.
        int newLastIndex = mBloodGlucoseDateAdapter.getCount() - 1;
        int offset = newLastIndex - lastIndex;
        int newTarget = currentIndex + offset;
        // When the count shrinks below the current page, as going from 10 to 4 pages while on page
        // 2 gives a target of -4, the pager falls back to the last page, today.
        if (newTarget < 0) {
            mViewPager.setCurrentItem(newLastIndex);
        } else {
            mViewPager.setCurrentItem(newTarget);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_glucose, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation icon press
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_add:
                Intent i = new Intent(BloodGlucoseActivity.this, AddBloodGlucoseActivity.class);
                startActivity(i);
                break;
        }

        // Handled items still pass to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Matches rows whose calendar column equals the given time in epoch milliseconds exactly, so
     * the caller must pass the day start; only the first match is used, null means no row, and the
     * database is opened and closed on each call.
     */
    private BloodGlucose getBloodGlucose(Calendar calendar) {
        BloodGlucose bloodGlucose = null;

        SQLiteDatabase db = getApplicationContext()
                .openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);

        Cursor c = db.rawQuery("SELECT * FROM blood_glucoses where calendar = ?",
                new String[]{String.valueOf(calendar.getTimeInMillis())});
        if (c.moveToNext()) {
            bloodGlucose = new BloodGlucose(c);
        }

        c.close();
        db.close();

        return bloodGlucose;
    }

    private void updateGraph(int index) {
        // Time fields are cleared to midnight before the day is moved back, because the lookup
        // needs an exact millisecond match; index 0 is today and index 3 is three days ago.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, -index);

        BloodGlucose bloodGlucose = getBloodGlucose(calendar);
        redrawGraph(bloodGlucose);
    }

    /**
     * Each bar height is the reading capped at 15.0, times 16 dp per unit, less graph_top_margin
     * (never below 0), then converted to pixels. A reading of 7.5 gives 120 before the margin, and
     * 20.0 gives 240.
     * With no row, every reading is 0.
     */
    private void redrawGraph(BloodGlucose bloodGlucose) {
        // MAX == 15.0
        double preBreakfast = (bloodGlucose != null) ? bloodGlucose.getPreBreakfast() : 0;
        double postBreakfast = (bloodGlucose != null) ? bloodGlucose.getPostBreakfast() : 0;
        double preLunch = (bloodGlucose != null) ? bloodGlucose.getPreLunch() : 0;
        double postLunch = (bloodGlucose != null) ? bloodGlucose.getPostLunch() : 0;
        double preDinner = (bloodGlucose != null) ? bloodGlucose.getPreDinner() : 0;
        double postDinner = (bloodGlucose != null) ? bloodGlucose.getPostDinner() : 0;
        double bedTime = (bloodGlucose != null) ? bloodGlucose.getBedtime() : 0;

        // The margin in dp, like the heights it is taken from; a reading under it gets no bar
        double topMargin = getResources().getDimension(R.dimen.graph_top_margin) / getResources().getDisplayMetrics().density;
        // The cap is applied before scaling, so 15.0 and 30.0 draw the same bar; the margin is
        // then taken off and the result is clamped at zero.
        double preBreakfastHeight = ((preBreakfast > 15.0) ? 15.0 : preBreakfast) * PER_UNIT_HEIGHT;
        preBreakfastHeight = Math.max(0, preBreakfastHeight - topMargin);
        double postBreakfastHeight = ((postBreakfast > 15.0) ? 15.0 : postBreakfast) * PER_UNIT_HEIGHT;
        postBreakfastHeight = Math.max(0, postBreakfastHeight - topMargin);
        double preLunchHeight = ((preLunch > 15.0) ? 15.0 : preLunch) * PER_UNIT_HEIGHT;
        preLunchHeight = Math.max(0, preLunchHeight - topMargin);
        // The same cap, scale and margin as above, done in separate steps.
        double postLunchHeight = (postLunch > 15.0) ? 15.0 : postLunch;
        postLunchHeight *= PER_UNIT_HEIGHT;
        postLunchHeight = Math.max(0, postLunchHeight - topMargin);
        double preDinnerHeight = (preDinner > 15.0) ? 15.0 : preDinner;
        preDinnerHeight *= PER_UNIT_HEIGHT;
        preDinnerHeight = Math.max(0, preDinnerHeight - topMargin);
        double postDinnerHeight = (postDinner > 15.0) ? 15.0 : postDinner;
        postDinnerHeight *= PER_UNIT_HEIGHT;
        postDinnerHeight = Math.max(0, postDinnerHeight - topMargin);
        double bedTimeHeight = (bedTime > 15.0) ? 15.0 : bedTime;
        bedTimeHeight *= PER_UNIT_HEIGHT;
        bedTimeHeight = Math.max(0, bedTimeHeight - topMargin);

        ViewGroup.LayoutParams preBreakfastParams = mPreBreakfastView.getLayoutParams();
        // Heights are kept in dp until here and converted to pixels only when set; setLayoutParams
        // is called again so the view lays out with the new height.
        preBreakfastParams.height = Utilities.dpToPx(this, (float) preBreakfastHeight);
        mPreBreakfastView.setLayoutParams(preBreakfastParams);
        // With no row every value is 0, which is at or below 4.0, so each bar takes the exceed
        // style at zero height.
        if ((preBreakfast > PRE_BREAKFAST_RECOMMENDED_DATA) || (preBreakfast <= LOW_VALUE)) {
            mPreBreakfastView.setBackgroundResource(R.drawable.exceed_standard_rounded_top_corner_view);
        } else {
            mPreBreakfastView.setBackgroundResource(R.drawable.within_standard_rounded_top_corner_view);
        }

        ViewGroup.LayoutParams postBreakfastParams = mPostBreakfastView.getLayoutParams();
        postBreakfastParams.height = Utilities.dpToPx(this, (float) postBreakfastHeight);
        mPostBreakfastView.setLayoutParams(postBreakfastParams);
        if ((postBreakfast > POST_RECOMMENDED_DATA) || (postBreakfast <= LOW_VALUE)) {
            mPostBreakfastView.setBackgroundResource(R.drawable.exceed_standard_rounded_top_corner_view);
        } else {
            mPostBreakfastView.setBackgroundResource(R.drawable.within_standard_rounded_top_corner_view);
        }

        ViewGroup.LayoutParams preLunchParams = mPreLunchView.getLayoutParams();
        preLunchParams.height = Utilities.dpToPx(this, (float) preLunchHeight);
        mPreLunchView.setLayoutParams(preLunchParams);
        // Pre-lunch checks only the low bound, so any reading above 4.0 draws in the within style.
        if ((preLunch <= LOW_VALUE)) {
            mPreLunchView.setBackgroundResource(R.drawable.exceed_standard_rounded_top_corner_view);
        } else {
            mPreLunchView.setBackgroundResource(R.drawable.within_standard_rounded_top_corner_view);
        }

        ViewGroup.LayoutParams postLunchParams = mPostLunchView.getLayoutParams();
        postLunchParams.height = Utilities.dpToPx(this, (float) postLunchHeight);
        mPostLunchView.setLayoutParams(postLunchParams);
        if ((postLunch > POST_RECOMMENDED_DATA) || (postLunch <= LOW_VALUE)) {
            mPostLunchView.setBackgroundResource(R.drawable.exceed_standard_rounded_top_corner_view);
        } else {
            mPostLunchView.setBackgroundResource(R.drawable.within_standard_rounded_top_corner_view);
        }

        ViewGroup.LayoutParams preDinnerParams = mPreDinnerView.getLayoutParams();
        preDinnerParams.height = Utilities.dpToPx(this, (float) preDinnerHeight);
        mPreDinnerView.setLayoutParams(preDinnerParams);
        // Like pre-lunch, only the low bound applies here.
        if ((preDinner <= LOW_VALUE)) {
            mPreDinnerView.setBackgroundResource(R.drawable.exceed_standard_rounded_top_corner_view);
        } else {
            mPreDinnerView.setBackgroundResource(R.drawable.within_standard_rounded_top_corner_view);
        }

        ViewGroup.LayoutParams postDinnerParams = mPostDinnerView.getLayoutParams();
        postDinnerParams.height = Utilities.dpToPx(this, (float) postDinnerHeight);
        mPostDinnerView.setLayoutParams(postDinnerParams);
        if ((postDinner > POST_RECOMMENDED_DATA) || (postDinner <= LOW_VALUE)) {
            mPostDinnerView.setBackgroundResource(R.drawable.exceed_standard_rounded_top_corner_view);
        } else {
            mPostDinnerView.setBackgroundResource(R.drawable.within_standard_rounded_top_corner_view);
        }

        ViewGroup.LayoutParams bedParams = mBedTimeView.getLayoutParams();
        bedParams.height = Utilities.dpToPx(this, (float) bedTimeHeight);
        mBedTimeView.setLayoutParams(bedParams);
        // Bed time has no limit check, so its bar is always in the within style whatever the
        // reading.
        mBedTimeView.setBackgroundResource(R.drawable.within_standard_rounded_top_corner_view);
    }
}
