/*
 * Shows a bar chart of recorded contractions over a window of 1, 2, 4 or 10 hours, chosen by tabs.
 * onCreate reads every row of the contractions table once into mContractions.
 * getFilterContractions then keeps those within mHours of the first sorted element. That element's
 * time becomes mRightCalendar, and mLeftCalendar is set that many hours earlier. updateGraph draws
 * one bar per kept contraction, placed by time between those two edges and sized by duration, and
 * updateXLabel puts whole-hour labels on the same scale. Because positions use measured view
 * sizes, drawing is repeated from onResume, onWindowFocusChanged and each tab change.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.timer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Contraction;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class TimerGraphActivity extends AppCompatActivity {

    protected MyApplication myApplication;

    private Toolbar mToolbar;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private PagerTabStrip mPagerTabStrip;
    private LinearLayout mGraphLinearLayout;
    private RelativeLayout mGraphLayout;
    private RelativeLayout mXLabelLayout;

    private TextView mHoursTextView;
    private TextView mNumberTextView;

    // Seconds of duration that fill the graph's height: the same 100 s that bars are capped at.
    private final int TOTAL_UNIT_HEIGHT = 100;
    /**
     * Seconds per hour; dividing elapsed seconds by this and by the hour count turns a time offset
     * into a share of the graph width.
     */
    private final int TOTAL_SECONDS_IN_HOUR = 60 * 60;

    /**
     * Right and left edges of the visible window, shared by the page title, the bars and the hour
     * labels. The right edge is the anchor contraction's time and the left edge is mHours before
     * it; both are the current time when nothing is stored.
     */
    private Calendar mRightCalendar;
    private Calendar mLeftCalendar;

    /**
     * Window length in hours, kept in step with the selected tab: positions 0 to 3 map to 1, 2, 4
     * and 10.
     */
    private int mHours = 1;

    /**
     * Every stored contraction, read once in onCreate and not reloaded in this class; the filtered
     * list below is rebuilt from it on each tab change.
     */
    private ArrayList<Contraction> mContractions;
    private ArrayList<Contraction> mFilterContractions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_graph);

        myApplication = (MyApplication) getApplication();

        mHours = 1;
        mContractions = getContractions();
        mFilterContractions = getFilterContractions(mHours);

        // The filter always keeps its anchor element, so this list is empty only when no
        // contractions are stored at all.
        if (!mFilterContractions.isEmpty()) {
            mRightCalendar = Calendar.getInstance();
            // Fresh Calendar instances are used, so adding hours to the left edge never alters the
            // contraction's own Calendar.
            mRightCalendar.setTimeInMillis(mFilterContractions.get(0).getCalendar().getTimeInMillis());
            mLeftCalendar = Calendar.getInstance();
            mLeftCalendar.setTimeInMillis(mFilterContractions.get(0).getCalendar().getTimeInMillis());
            mLeftCalendar.add(Calendar.HOUR_OF_DAY, -mHours);
        } else {
            // With no data, both edges sit at the current time, so the title shows one date and
            // nothing is drawn.
            mRightCalendar = Calendar.getInstance();
            mLeftCalendar = Calendar.getInstance();
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.graph));

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        mGraphLinearLayout = (LinearLayout) findViewById(R.id.graph);
        mGraphLayout = (RelativeLayout) findViewById(R.id.graph_layout);
        mXLabelLayout = (RelativeLayout) findViewById(R.id.x_label);

        mHoursTextView = (TextView) findViewById(R.id.hours);
        mNumberTextView = (TextView) findViewById(R.id.number);

        mTabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.colorTab), ContextCompat.getColor(this, android.R.color.white));
        // Tab order must match the switch in onTabSelected. The first tab is selected before the
        // listener is set, so no callback fires; this matches the mHours of 1 set above.
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.one_hour)), true);
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.two_hour)), false);
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.four_hour)), false);
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.ten_hour)), false);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        mHours = 1;
                        break;
                    case 1:
                        mHours = 2;
                        break;
                    case 2:
                        mHours = 4;
                        break;
                    case 3:
                        mHours = 10;
                        break;
                }
                mHoursTextView.setText(String.format(getString(R.string.contractions_in_hours), mHours));
                mFilterContractions = getFilterContractions(mHours);
                mNumberTextView.setText(String.valueOf(mFilterContractions.size()));
                // Graph and labels are redrawn only when the window holds data; otherwise the
                // previous edges and views stay as they were.
                if (!mFilterContractions.isEmpty()) {
                    mRightCalendar = Calendar.getInstance();
                    mRightCalendar.setTimeInMillis(mFilterContractions.get(0).getCalendar().getTimeInMillis());
                    mLeftCalendar = Calendar.getInstance();
                    mLeftCalendar.setTimeInMillis(mFilterContractions.get(0).getCalendar().getTimeInMillis());
                    mLeftCalendar.add(Calendar.HOUR_OF_DAY, -mHours);
                    updateGraph(mHours);
                    updateXLabel(mHours);
                }
                // Makes the pager ask again for the page title, so the strip shows the new
                // window's dates.
                mViewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // A single page holding an empty Fragment; the pager is here only so the PagerTabStrip can
        // show the title from getPageTitle.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new Fragment();
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = "";
                // Only the day of month is compared. When both edges fall on the same day one date
                // is shown, otherwise a "left - right" range; for example, a 1 h window anchored
                // at 00:30 spans two days.
                if (mLeftCalendar.get(Calendar.DAY_OF_MONTH) == mRightCalendar.get(Calendar.DAY_OF_MONTH)) {
                    title = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(mLeftCalendar.getTime()).toUpperCase();
                } else {
                    title = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(mLeftCalendar.getTime()).toUpperCase() + " - " +
                            DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(mRightCalendar.getTime()).toUpperCase();
                }

                SpannableStringBuilder sb = new SpannableStringBuilder(title);

                // The 19 is read as dip units because the second argument is true.
                sb.setSpan(new AbsoluteSizeSpan(19, true), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    // change font size

                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(TimerGraphActivity.this, R.color.colorPrimary));
                sb.setSpan(foregroundColorSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   // change text color

                sb.setSpan(new TypefaceSpan("sans-serif-medium"), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);     // change font family

                return sb;
            }
        });

        mPagerTabStrip.setDrawFullUnderline(false);
        mPagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(this, R.color.colorBg));

        // Uses 1 to match the first tab selected in onCreate; later updates come from
        // onTabSelected.
        mHoursTextView.setText(String.format(getString(R.string.contractions_in_hours), 1));
        mNumberTextView.setText(String.valueOf(mFilterContractions.size()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language stored in the application, so strings loaded by
        // this activity follow the app's language setting.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each redraw clears the old views first, so repeated calls from here, the focus callback
        // and tab changes never stack bars or labels.
        if (!mFilterContractions.isEmpty()) {
            updateGraph(mHours);
            updateXLabel(mHours);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // By the time the window gains focus the views have normally been laid out, so the
        // measured sizes that addLine and addXLabel use for positions are set.
        if (!mFilterContractions.isEmpty()) {
            updateGraph(mHours);
            updateXLabel(mHours);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Closes the screen, then still passes the item on to the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads every row of the contractions table into Contraction objects, closes the cursor and
     * database before returning, and sorts by Contraction's natural order. Callers treat element 0
     * as the anchor of the time window.
     */
    private ArrayList<Contraction> getContractions() {
        ArrayList<Contraction> contractions = new ArrayList<>();

        SQLiteDatabase myDb = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), MODE_PRIVATE, null);
        Cursor cursor = myDb.rawQuery("SELECT * FROM contractions", new String[]{});

        while (cursor.moveToNext()) {
            Contraction contraction = new Contraction(cursor);
            contractions.add(contraction);
        }

        cursor.close();
        myDb.close();

        Collections.sort(contractions);

        return contractions;
    }

    /**
     * Keeps contractions strictly after a cutoff set hours before element 0 of mContractions.
     * Calendar.compareTo returns 1 only for a later time, so one exactly at the cutoff is dropped.
     * For example, anchor 14:25 with hours 2 gives cutoff 12:25: 12:30 is kept and 12:25 is not.
     * The anchor always passes, and input order is kept.
     */
    private ArrayList<Contraction> getFilterContractions(int hours) {
        ArrayList<Contraction> contractions = new ArrayList<>();

        if (mContractions.isEmpty()) {
            return contractions;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mContractions.get(0).getCalendar().getTimeInMillis());
        calendar.add(Calendar.HOUR_OF_DAY, -hours);

        for (int i = 0; i < mContractions.size(); i++) {
            Contraction contraction = mContractions.get(i);
            if (mContractions.get(i).getCalendar().compareTo(calendar) == 1) {
                contractions.add(contraction);
            }
        }

        return contractions;
    }

    /**
     * Clears old bars, then adds one per filtered contraction in list order.
     */
    private void updateGraph(int hours) {
        mGraphLayout.removeAllViews();
        for (int i = 0; i < mFilterContractions.size(); i++) {
            addLine(mFilterContractions.get(i), hours);
        }
    }

    /**
     * Adds one bar whose horizontal offset is its time since mLeftCalendar as a share of the
     * window, and whose height is its duration as a share of 100 seconds.
     */
    private void addLine(Contraction contraction, int hours) {
        int wholeWidth = mGraphLinearLayout.getMeasuredWidth();
        int wholeHeight = mGraphLinearLayout.getMeasuredHeight();

        final View view = new View(this);  //Create a view
        view.setAlpha(0.5f);
        view.setBackgroundResource(R.drawable.primary_color_rounded_top_corner_view);

        // Bars are 5 dp wide. For height, 7 dp twice is taken off the measured height, and the
        // rest is scaled by duration in ms over 100000. For example, 572 px usable and a 45000 ms
        // contraction give 572*45000/1000/100 = 257 px. The long cast keeps the product out of int
        // range limits.
        final int lineWidth = Utilities.dpToPx(this, 5);
        // One bar width is taken off so a bar at the right edge still fits inside the container.
        int width = wholeWidth - lineWidth;
        // Duration is capped at 100 seconds and scaled against TOTAL_UNIT_HEIGHT seconds of graph height
        int height = (int) ((long) (wholeHeight - Utilities.dpToPx(this, 7) * 2) * (contraction.getDuration() <= 100000L ? contraction.getDuration() : 100000L) / 1000L / TOTAL_UNIT_HEIGHT);
        // Elapsed milliseconds since the left edge become whole seconds, then
        // width*seconds/3600/hours. For example, with width 1000, a 1 h window and a contraction
        // 30 min after the left edge: 1000*1800/3600/1 = 500 px. A bar at the right edge lands at
        // width.
        int marginStart = (width * ((int) (contraction.getCalendar().getTimeInMillis() - mLeftCalendar.getTimeInMillis()) / 1000) / TOTAL_SECONDS_IN_HOUR / hours);
        // Lifts bars 7 dp off the bottom; this is part of the 14 dp removed when computing height.
        int marginBottom = Utilities.dpToPx(this, 7);

        // Initialize a new layout parameter for view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                lineWidth,
                height
        );
        layoutParams.setMargins(marginStart, 0, 0, marginBottom);
        // Bars stand on the bottom of the container and grow upward.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        view.setLayoutParams(layoutParams);

        // Finally, add the view object to the container layout
        mGraphLayout.addView(view);
    }

    /**
     * Clears old labels, then tries hours+1 whole-hour marks counting back from the right edge;
     * addXLabel skips any mark that falls before the left edge.
     */
    private void updateXLabel(int hours) {
        mXLabelLayout.removeAllViews();
        for (int i = 0; i <= hours; i++) {
            addXLabel(hours, i);
        }
    }

    private void addXLabel(int hours, int i) {
        int wholeWidth = mGraphLayout.getMeasuredWidth();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mRightCalendar.getTimeInMillis());
        // Steps back i hours from the right edge and zeroes minutes, seconds and milliseconds to
        // land on a whole hour. For example, a right edge of 14:25 with a 2 h window gives 14:00,
        // 13:00 and 12:00; the last is rejected below as earlier than 12:25.
        calendar.add(Calendar.HOUR_OF_DAY, -i);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Only strictly earlier marks are skipped; a mark equal to the left edge is drawn at
        // offset 0.
        if (calendar.compareTo(mLeftCalendar) == -1) {
            return;
        }

        TextView textView = new TextView(TimerGraphActivity.this);  //Create a view
        // Label text is just the hour of day, 0 to 23.
        textView.setText(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        textView.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        textView.setTypeface(typeface);

        final int textWidth = Utilities.dpToPx(this, 15);
        // Uses the same time-to-offset scale as addLine, but takes the label width off the bar
        // container's measured width. For example, with 960 px usable, a 2 h window and 14:00
        // lying 5700 s after a 12:25 left edge: 960*5700/3600/2 = 760 px.
        int marginStart = ((wholeWidth - textWidth) * ((int) (calendar.getTimeInMillis() - mLeftCalendar.getTimeInMillis()) / 1000) / TOTAL_SECONDS_IN_HOUR / hours);

        // Initialize a new layout parameter for view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                textWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(marginStart, 0, 0, 0);
        // Labels are centred vertically in the label strip.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        textView.setLayoutParams(layoutParams);

        // Finally, add the view object to the container layout
        mXLabelLayout.addView(textView);
    }

}
