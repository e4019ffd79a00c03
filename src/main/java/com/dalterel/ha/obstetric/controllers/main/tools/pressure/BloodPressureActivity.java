/*
 * Draws one day's or one week's blood pressure readings as vertical bars on a graph, with a date
 * pager to move back in time and tabs to switch between the day and week ranges. Paging, tab
 * changes, resume and focus changes all call updateGraph. updateGraph turns the shared mIsDaily
 * and mIndex state into a time window, reads the matching rows from the database and lays out one
 * bar per reading through addLine, then relabels the x axis. Reading changes made on other screens
 * arrive as HandleBloodPressureEvent on the EventBus, and the pager adapter is adjusted so the
 * selected page keeps pointing at the same period.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.pressure;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.tools.reminder.ReminderActivity;
import com.dalterel.ha.obstetric.models.classes.BloodPressure;
import com.dalterel.ha.obstetric.models.classes.Enum.Operation;
import com.dalterel.ha.obstetric.models.classes.Type;
import com.dalterel.ha.obstetric.models.events.HandleBloodPressureEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.BloodPressureDateAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BloodPressureActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private PagerTabStrip mPagerTabStrip;
    private LinearLayout mGraphLinearLayout;
    private RelativeLayout mGraphLayout;
    private RelativeLayout mXLabelLayout;
    private LinearLayout mAllDataLayout;
    private LinearLayout mReminderLayout;


    protected MyApplication myApplication;

    /**
     * True for the day range, false for the 7-day range; read by updateGraph, addLine and
     * updateXLabel, and passed to the pager adapter.
     */
    private boolean mIsDaily;

    /**
     * How many periods back from the current one the graph shows: 0 is today (or the week ending
     * today), 1 is the period before, and so on. It counts from the pager's last page, not its
     * first.
     */
    private int mIndex;

    private BloodPressureDateAdapter mBloodPressureDateAdapter;

    private ArrayList<BloodPressure> mBloodPressures;

    /**
     * Inclusive start and exclusive end of the window last computed by updateGraph; addLine
     * measures each reading's horizontal offset from mLeftCalendar.
     */
    private Calendar mLeftCalendar;
    private Calendar mRightCalendar;

    /**
     * Vertical scale of the graph in pressure units, so a value of 180 maps to the full drawable
     * height.
     */
    private final int TOTAL_UNIT_HEIGHT = 180;
    /**
     * Horizontal scales in minutes for the day and week ranges; a reading's minutes since
     * mLeftCalendar are divided by one of these.
     */
    private final int TOTAL_MINUTES_IN_DAY = 1440;
    private final int TOTAL_MINUTES_IN_7_DAYS = 10080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure);

        myApplication = (MyApplication) getApplication();

        mIsDaily = true;
        mIndex = 0;
        /*
         * START + TOOLBAR
         */
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        setTitle(getString(R.string.blood_pressure_monitoring));
        /*
         * END - TOOLBAR
         */
        /*
         * START + SET VIEW
         */
        mTabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.view_pager);
        mPagerTabStrip = findViewById(R.id.pager_tab_strip);
        mGraphLinearLayout = findViewById(R.id.graph);
        mGraphLayout = findViewById(R.id.graph_layout);
        mXLabelLayout = findViewById(R.id.x_label);
        mAllDataLayout = findViewById(R.id.all_data);
        mReminderLayout = findViewById(R.id.reminder);
        /*
         * END - SET VIEW
         */
        mBloodPressureDateAdapter = new BloodPressureDateAdapter(getSupportFragmentManager(), this, mViewPager, mIsDaily);
        mViewPager.setAdapter(mBloodPressureDateAdapter);

        // Starts on the last page, which is the current period (mIndex 0).
        mViewPager.setCurrentItem(mBloodPressureDateAdapter.getCount() - 1);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the pager position to a distance from the end; with 10 pages, position
                // 9 gives mIndex 0 and position 7 gives mIndex 2.
                mIndex = mBloodPressureDateAdapter.getCount() - 1 - position;
                updateGraph();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mPagerTabStrip.setDrawFullUnderline(false);
        mPagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(this, R.color.colorBg));

        mTabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.colorTab), ContextCompat.getColor(this, android.R.color.white));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.daily)), true);
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.weekly)), false);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        mIsDaily = true;
                        break;
                    case 1:
                        mIsDaily = false;
                        break;
                }
                mBloodPressureDateAdapter.setIsDaily(mIsDaily);
                // Each range change returns the graph to the current period: the pager jumps to
                // its last page and mIndex is reset to 0 before the redraw.
                mViewPager.setCurrentItem(mBloodPressureDateAdapter.getCount() - 1);
                mIndex = 0;
                updateGraph();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mAllDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BloodPressureActivity.this, BloodPressureDataActivity.class);
                startActivity(intent);
            }
        });

        mReminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BloodPressureActivity.this, ReminderActivity.class);
                // Opens the reminder screen with a Type built for blood pressure readings.
                intent.putExtra("type", new Type(1L, getString(R.string.blood_pressure), 0, 0));
                startActivity(intent);
            }
        });



        /*
         * START - EVENT_BUS
         */
        EventBus.getDefault().register(this);
        /*
         * END - EVENT_BUS
         */
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen language so that resources load in that
        // language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return so that readings added or changed on other screens appear.
        updateGraph();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Redraws again here because addLine reads measured sizes, which stay zero until the
        // layout has been measured; once the window gains focus, the views have real sizes.
        updateGraph();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /*
         * START - EVENT_BUS
         */
        EventBus.getDefault().unregister(this);
        /*
         * END - EVENT_BUS
         */
    }


    /*
     * START + EVENT BUS
     */
    @Subscribe
    public void onEvent(HandleBloodPressureEvent event) {
        Operation operation = event.getOperation();
        BloodPressure bloodPressure = event.getBloodPressure();

        // Keeps the pager on the same period when readings change. The adapter holds a first
        // reading: an inserted reading earlier than it replaces it, and deleting a reading with
        // the same time makes the adapter reset it.
        int currentItem = mViewPager.getCurrentItem();
        int oldCount = mBloodPressureDateAdapter.getCount();
        BloodPressure oldBloodPressure = mBloodPressureDateAdapter.getFirstBloodPressure();

        int newCurrentItem;
        switch (operation) {
            case INSERT:
                if (oldBloodPressure == null) {
                    mBloodPressureDateAdapter.setFirstBloodPressure(bloodPressure);
                } else {
                    // compareTo returns 1 when the stored first reading is later than the new one,
                    // so the new one takes its place.
                    if (oldBloodPressure.getCalendar().compareTo(bloodPressure.getCalendar()) == 1) {
                        mBloodPressureDateAdapter.setFirstBloodPressure(bloodPressure);
                    }
                }
                break;
            case DELETE:
                if (oldBloodPressure.getCalendar().compareTo(bloodPressure.getCalendar()) == 0) {
                    mBloodPressureDateAdapter.resetFirstBloodPressure();
                }
                break;
            case UPDATE:
                break;
        }
        int newCount = mBloodPressureDateAdapter.getCount();
        // Pages are counted from the end, so shifting by the change in count keeps mIndex
        // unchanged; with 10 pages at position 9, growing to 12 pages moves to 11, still mIndex 0.
        newCurrentItem = currentItem + (newCount - oldCount);
        // A shrink larger than the current position would give a negative page, so the pager falls
        // back to its last page.
        if (newCurrentItem < 0) {
            mViewPager.setCurrentItem(newCount - 1);
        } else {
            mViewPager.setCurrentItem(newCurrentItem);
        }
    }
    /*
     * END - EVENT BUS
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pressure, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_add:
                Intent intent = new Intent(BloodPressureActivity.this, AddBloodPressureActivity.class);
                startActivity(intent);
                break;
        }

        // Both handled items still fall through to the superclass call.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns every reading whose calendar column, in epoch milliseconds, lies in the half-open
     * window [from, to), so a reading exactly at the end belongs to the next window. The database
     * is opened and closed on each call.
     */
    private ArrayList<BloodPressure> getBloodPressures(Calendar fromCalendar, Calendar toCalendar) {
        ArrayList<BloodPressure> sectionedBloodPressures = new ArrayList<>();
        SQLiteDatabase database = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = database.rawQuery(
                "SELECT * FROM blood_pressures WHERE calendar >= ? AND calendar < ?",
                new String[]{String.valueOf(fromCalendar.getTimeInMillis()), String.valueOf(toCalendar.getTimeInMillis())}
        );
        while (cursor.moveToNext()) {
            BloodPressure bloodPressure = new BloodPressure(cursor);
            sectionedBloodPressures.add(bloodPressure);
        }
        cursor.close();
        database.close();
        return sectionedBloodPressures;
    }

    private void updateGraph() {
        if (mIsDaily) {
            // With mIndex 2, the day window runs from midnight two days ago to midnight one day
            // ago.
            mLeftCalendar = Calendar.getInstance();
            mLeftCalendar.add(Calendar.DATE, -mIndex);
            mLeftCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mLeftCalendar.set(Calendar.MINUTE, 0);
            mLeftCalendar.set(Calendar.SECOND, 0);
            mLeftCalendar.set(Calendar.MILLISECOND, 0);

            mRightCalendar = Calendar.getInstance();
            mRightCalendar.add(Calendar.DATE, -mIndex + 1);
            mRightCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mRightCalendar.set(Calendar.MINUTE, 0);
            mRightCalendar.set(Calendar.SECOND, 0);
            mRightCalendar.set(Calendar.MILLISECOND, 0);
        } else {
            // The week range covers seven whole days: with mIndex 0 it runs from midnight six days
            // ago to midnight tomorrow, and with mIndex 1 from 13 days ago to 6 days ago.
            mLeftCalendar = Calendar.getInstance();
            mLeftCalendar.add(Calendar.DATE, -mIndex * 7 - 6);
            mLeftCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mLeftCalendar.set(Calendar.MINUTE, 0);
            mLeftCalendar.set(Calendar.SECOND, 0);
            mLeftCalendar.set(Calendar.MILLISECOND, 0);

            mRightCalendar = Calendar.getInstance();
            mRightCalendar.add(Calendar.DATE, -mIndex * 7 + 1);
            mRightCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mRightCalendar.set(Calendar.MINUTE, 0);
            mRightCalendar.set(Calendar.SECOND, 0);
            mRightCalendar.set(Calendar.MILLISECOND, 0);
        }
        mBloodPressures = getBloodPressures(mLeftCalendar, mRightCalendar);
        // Old bars are removed first, since every call rebuilds the whole graph from the query.
        mGraphLayout.removeAllViews();
        for (int i = 0; i < mBloodPressures.size(); i++) {
            addLine(mBloodPressures.get(i));
        }
        updateXLabel();
    }


    /**
     * Adds one bar for a reading, spanning from its diastolic to its systolic value; the bar fills
     * the parent's height and is trimmed by its top and bottom margins.
     */
    private void addLine(BloodPressure bloodPressure) {
        int width = mGraphLinearLayout.getMeasuredWidth();
        int height = mGraphLinearLayout.getMeasuredHeight();

        RelativeLayout relativeLayout;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.layout_blood_pressure, null, false);

        // stopLeft and stopTop are the drawable width and height: 1.5dp is kept free at the right
        // and 14dp is taken off the height for the bar's ends.
        int stopLeft = width - Utilities.dpToPx(this, 1.5f);
        int stopTop = height - Utilities.dpToPx(this, 7) * 2;

        // The cast applies to the millisecond difference before the division; a 7-day window is at
        // most 604,800,000 ms, which fits an int. A reading at 06:00 on the day view is 360
        // minutes from the left.
        int minuteFromTheLeft = (int) (bloodPressure.getCalendar().getTimeInMillis() - mLeftCalendar.getTimeInMillis()) / 1000 / 60;
        // Multiplying before dividing keeps precision in integer maths; with stopLeft 1000, 360
        // minutes gives 1000*360/1440 = 250 on the day view and 1000*360/10080 = 35 on the week
        // view.
        int marginLeft = mIsDaily ? stopLeft * minuteFromTheLeft / TOTAL_MINUTES_IN_DAY
                : stopLeft * minuteFromTheLeft / TOTAL_MINUTES_IN_7_DAYS;
        // The top margin is the space above the systolic value. Systolic is capped at 200, scaled
        // against 180, and shifted by 2dp (7dp minus 5dp) plus any extra height mGraphLayout has
        // over mGraphLinearLayout. With stopTop 360 and systolic 120, this gives 360 - 120*360/180
        // = 120 before the offsets.
        int marginTop = stopTop - (bloodPressure.getSystolic() <= 200 ? bloodPressure.getSystolic() : 200) * stopTop / TOTAL_UNIT_HEIGHT
                + Utilities.dpToPx(this, 7) - Utilities.dpToPx(this, 5) + (mGraphLayout.getMeasuredHeight() - height);
        // The bottom margin lifts the bar's lower end to the diastolic value: with stopTop 360 and
        // diastolic 80, it is 80*360/180 = 160 plus 2dp. No cap applies here.
        int marginBottom = stopTop * bloodPressure.getDiastolic() / TOTAL_UNIT_HEIGHT
                + Utilities.dpToPx(this, 7) - Utilities.dpToPx(this, 5);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(marginLeft, marginTop, 0, marginBottom);
        // Aligned to the bottom so that marginBottom is measured from the graph's base.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        relativeLayout.setLayoutParams(layoutParams);

        mGraphLayout.addView(relativeLayout);
    }


    /**
     * Daily labels are hours 0, 12 and 0 for the start, middle and end of the day; weekly labels
     * are the dates of the window's first, fourth and seventh days.
     */
    private void updateXLabel() {
        TextView leftTextView = mXLabelLayout.findViewById(R.id.left_text);
        TextView middleTextView = mXLabelLayout.findViewById(R.id.middle_text);
        TextView rightTextView = mXLabelLayout.findViewById(R.id.right_text);
        if (mIsDaily) {
            leftTextView.setText("0");
            middleTextView.setText("12");
            rightTextView.setText("0");
        } else {
            Calendar calendar = Calendar.getInstance();
            // A copy of mLeftCalendar is stepped forward so that the stored window start stays
            // untouched.
            calendar.setTimeInMillis(mLeftCalendar.getTimeInMillis());
            leftTextView.setText(formatDate(calendar));
            calendar.add(Calendar.DATE, 3);
            middleTextView.setText(formatDate(calendar));
            calendar.add(Calendar.DATE, 3);
            rightTextView.setText(formatDate(calendar));
        }
    }

    /**
     * Formats a date without its year and in upper case, for the weekly axis labels.
     */
    private String formatDate(Calendar calendar) {
        DateFormat dateFormat = getShortDateInstanceWithoutYears();
        return dateFormat.format(calendar.getTime()).toUpperCase();
    }

    private DateFormat getShortDateInstanceWithoutYears() {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        // Strips the year field and the separators around it from the locale's medium date
        // pattern; a pattern such as "MMM d, y" becomes "MMM d" as the regex removes ", y". Day
        // and month letters are never removed because the surrounding classes exclude D, d, M and
        // m.
        sdf.applyPattern(sdf.toPattern().replaceAll("[^DdMm]*[Yy]+[^DdMm]*", ""));
        return sdf;
    }
}
