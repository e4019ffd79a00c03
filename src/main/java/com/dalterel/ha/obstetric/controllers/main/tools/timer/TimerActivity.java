/*
 * A contraction timer screen that loads every saved contraction from the local SQLite table into a
 * list and toggles between timing and idle with each tap on the touch view. Starting creates a new
 * Contraction and a java.util.Timer whose task runs on a background thread, updates mDuration and
 * posts the whole-second count to the UI thread. Stopping cancels that timer, stores the duration,
 * inserts the contraction through Utilities.handleContraction and appends it to the list. The flag
 * isStart is shared by the tap handler, the tick callback and the Up button. EventBus registration
 * lasts from onCreate to onDestroy and lets DELETE notifications remove entries from the list.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.timer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Contraction;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Enum.Operation;
import com.dalterel.ha.obstetric.models.events.HandleContractionEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.ContractionAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TimerActivity extends AppCompatActivity {

    // ============================= Variables Members ============================= //
    protected MyApplication myApplication;
    /**
     * True while a contraction is being timed. The tap handler flips it only after its branch has
     * run, so inside that branch it still holds the state from before the tap.
     */
    private boolean isStart;
    private Toolbar mToolbar;
    private RelativeLayout mTimerLayout;

    private ImageView mTouchView;
    private TextView mStartTextView;
    private LinearLayout mTimerTextLayout;
    private TextView mTimerTextView;
    private TextView mStartStopTextView;
    private ListView mListView;
    private LinearLayout mGraphLayout;

    /**
     * A new Timer is made on every start. It is cancelled on stop and, if one was ever made, in
     * onDestroy. mDuration is written by the timer's thread and read on the UI thread when timing
     * stops.
     */
    private Timer mTimer;
    private Contraction mContraction;
    private long mStartTime;
    private long mDuration;

    private ContractionAdapter mContractionAdapter;
    private ArrayList<Contraction> mContractions;

    // ============================= Override Methods ============================= //
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        // Init my application.
        myApplication = (MyApplication) getApplication();
        // Init is Start.
        isStart = false;
        // Init contractions.
        mContractions = getContractions();
        // Init toolbar.
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        setTitle(getString(R.string.contraction_timer));
        // Touch view.
        mTimerLayout = findViewById(R.id.timer_layout);
        mTouchView = findViewById(R.id.touch_view);
        mStartTextView = findViewById(R.id.start_text);
        mTimerTextLayout = findViewById(R.id.timer_text_layout);
        mTimerTextView = findViewById(R.id.timer_text);
        mStartStopTextView = findViewById(R.id.start_stop_text);
        mListView = findViewById(R.id.list_view);
        mGraphLayout = findViewById(R.id.graph);
        mTimerTextView.setText(String.format("%d", 0));
        mTouchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The grow animation starts at once and the shrink is posted 200 ms later,
                // matching the 200 ms duration, so each tap gives one pulse back to normal size.
                mTouchView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(mTouchView).scaleX(1.1f).scaleY(1.1f)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .setDuration(200)
                                .start();
                    }
                });

                mTouchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ViewCompat.animate(mTouchView).scaleX(1.0f).scaleY(1.0f)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .setDuration(200)
                                .start();
                    }
                }, 200);

                // Branches on the state before this tap: true means this tap stops the timing.
                if(isStart) {

                    // Animation for from started to stopped.
                    ViewCompat.animate(mStartTextView).alpha(1).setInterpolator(new LinearInterpolator())
                            .setDuration(300)
                            .start();
                    ViewCompat.animate(mTimerTextLayout).alpha(0).setInterpolator(new LinearInterpolator())
                            .setDuration(300)
                            .start();
                    // Cancelling stops further ticks, and the display is reset to 0 for the idle
                    // state.
                    mTimer.cancel();
                    mTimerTextView.setText(String.format("%d", 0));
                    mStartStopTextView.setText(getString(R.string.touch_to_start));

                    // Save into database.
                    mContraction.setDuration(mDuration);

                    // Handle contraction.
                    long id = Utilities.handleContraction(getApplicationContext(), Enum.Operation.INSERT, mContraction);
                    mContraction.setId(id);

                    // Add contraction into list.
                    mContractions.add(mContraction);
                    // The new entry is appended, so the list is re-sorted and its intervals
                    // recalculated straight away.
                    updateContractionAdapter();

                } else {

                    // Animation for from stopped to started.
                    ViewCompat.animate(mStartTextView).alpha(0).setInterpolator(new FastOutSlowInInterpolator())
                            .setDuration(300)
                            .start();

                    ViewCompat.animate(mTimerTextLayout).alpha(1).setInterpolator(new FastOutSlowInInterpolator())
                            .setDuration(300)
                            .start();

                    mStartTime = System.currentTimeMillis();
                    // Start time is now and duration is 0 ms until a tick or the stop tap fills
                    // mDuration in; a stop before the first tick then saves 0, not the last one.
                    mDuration = 0;
                    // The contraction takes the current time as its start, and its duration is set
                    // only when timing stops.
                    mContraction = new Contraction(Calendar.getInstance(), 0L, 0L);
                    mTimer = new Timer();
                    // With delay 0 and period 10 ms, the first tick runs immediately. Integer
                    // division truncates the count, so 2,345 ms elapsed shows 2.
                    mTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {

                            mDuration = System.currentTimeMillis() - mStartTime;
                            final int seconds = (int) (mDuration / 1000);
                            // Views may only be changed on the UI thread, so the text is posted
                            // there. A runnable can still run after a stop, so it checks isStart
                            // to avoid overwriting the reset 0 with a stale count.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isStart) {
                                        mTimerTextView.setText(String.format("%d", seconds));
                                    } else {
                                        mTimerTextView.setText(String.format("%d", 0));
                                    }
                                }
                            });
                        }
                    }, 0, 10);
                    mStartStopTextView.setText(getString(R.string.touch_to_stop));
                }

                // Flipped only after both branches, because each branch reads the old value.
                isStart = !isStart;
            }
        });

        // Tapping the graph area opens TimerGraphActivity, and no data is passed in the intent.
        mGraphLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TimerActivity.this, TimerGraphActivity.class);
                startActivity(intent);
            }
        });

        // The adapter shares the same list object, so later changes to mContractions are what it
        // shows. The initial call sorts the loaded rows and computes their intervals.
        mContractionAdapter = new ContractionAdapter(this, mContractions);
        mListView.setAdapter(mContractionAdapter);
        updateContractionAdapter();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A contraction still being timed is not saved, and its timer thread must not outlive the
        // screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Subscribe
    public void onEvent(HandleContractionEvent event) {

        Operation operation = event.getOperation();
        Contraction contraction = event.getContraction();

        // The position is found through Contraction's equals, so it depends on how that class
        // compares instances.
        int position = mContractions.indexOf(contraction);

        switch (operation) {

            // Only DELETE changes the list. Any other operation just re-sorts and recalculates.
            case DELETE:
                mContractions.remove(position);
                break;
        }

        updateContractionAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Leaving while timing would drop the contraction in progress, which is never
                // saved. A dialog therefore asks first: leave dismisses it and goes back, and
                // cancel only dismisses it.
                if(isStart) {

                    final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
                    Utilities.popUpAlertDialog(dialog,
                            getString(R.string.warning),
                            getString(R.string.no_stats_recorded),
                            getString(R.string.leave),
                            getString(R.string.cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                }
                            });

                } else {

                    onBackPressed();
                }
        }

        // Every item, handled or not, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // ============================= Private Methods ============================= //
    private ArrayList<Contraction> getContractions() {

        // Reads every row of the contractions table into one Contraction per row, then closes the
        // cursor and the database before returning. An empty table gives an empty list.
        ArrayList<Contraction> results = new ArrayList<>();
        SQLiteDatabase db = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT * FROM contractions", new String[] { });

        while (cursor.moveToNext()) {

            Contraction contraction = new Contraction(cursor);
            results.add(contraction);
        }

        cursor.close();
        db.close();
        return results;
    }

    /**
     * Sorting happens first, so calculateInterval works on the list in Contraction's natural
     * order.
     */
    private void updateContractionAdapter() {

        Collections.sort(mContractions);
        mContractionAdapter.calculateInterval();
    }
}
