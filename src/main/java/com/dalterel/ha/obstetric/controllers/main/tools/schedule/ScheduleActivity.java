package com.dalterel.ha.obstetric.controllers.main.tools.schedule;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Enum.Operation;
import com.dalterel.ha.obstetric.models.classes.Event;
import com.dalterel.ha.obstetric.models.events.HandleEventEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.RecyclerClickListener;
import com.dalterel.ha.obstetric.views.DividerItemDecoration;
import com.dalterel.ha.obstetric.views.adapters.EventAdapter;
import com.dalterel.ha.obstetric.views.adapters.SimpleSectionedRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the rows of the local "events" table, sorted and grouped under one year header per run of
 * equal years, and stays in step with HandleEventEvent posts while the activity exists.
 */
public class ScheduleActivity extends AppCompatActivity {

    // ================================== Variables Members ================================== //
    protected MyApplication myApplication;
    private Toolbar mToolbar;
    private ArrayList<Event> mEvents;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private EventAdapter mEventAdapter;
    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter;
    private ArrayList<SimpleSectionedRecyclerViewAdapter.Section> mSimpleSectionedRecyclerViewAdapterSections;
    private ArrayList<Integer> mSectionIndexes;
    private LinearLayout mEmptyDataLayout;


    // ================================== Override Methods ================================== //
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        // Init my application.
        myApplication = (MyApplication) getApplication();
        // Init events.
        mEvents = getEvents();
        // Init toolbar.
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        setTitle(getString(R.string.antenatal_checkup));
        // Init empty data layout.
        mEmptyDataLayout = findViewById(R.id.empty_data_layout);
        // Init event adapter.
        mEventAdapter = new EventAdapter(this.getApplication(), mEvents);
        // Sorting has to happen before updateSectionAdapter and getCurrentEventPosition, because
        // both read mEvents in sorted order.
        updateEventAdapter();
        // Init section adapter.
        mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(this, R.layout.section_year, R.id.section_text, mEventAdapter);
        updateSectionAdapter();
        mRecyclerView = findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // The result is an adapter position, not an index into mEvents, since it counts the year
        // headers above the event.
        mLinearLayoutManager.scrollToPosition(getCurrentEventPosition());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), R.drawable.divider_event_transparent_color_background, true, true));
        mRecyclerView.setAdapter(mSectionedAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), new RecyclerClickListener.ClickListener() {

            // ================================== Interface Methods ================================== //
            @Override
            public void onItemClick(View view, int position) {

                if (position != 0) {

                    // Position 0 is the first year header whenever any events exist. A click on
                    // any other recorded header position is ignored too.
                    if(mSectionIndexes.contains(position)) {
                        // EMPTY
                    } else {

                        // Adapter positions include headers, so they are mapped back to an mEvents
                        // index before use.
                        Event event = mEvents.get(calculateItemIndex(position));
                        Intent intent = new Intent(ScheduleActivity.this, EventDetailActivity.class);
                        intent.putExtra("event", event);
                        startActivity(intent);
                    }
                }
            }
        }));

        updateEmptyDataLayout();
        // Registered last, once every view and adapter used by onEvent exists. The unregister in
        // onDestroy must stay paired with this.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Runs before onCreate, so it reads the language through MyApplication.getInstance(); the
        // myApplication field is still unset here.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(HandleEventEvent event) {

        Operation operation = event.getOperation();
        Event newEvent = event.getEvent();

        // Found through Event.equals and used only by DELETE and UPDATE. It is taken before the
        // list changes.
        int position = mEvents.indexOf(newEvent);

        switch (operation) {

            case INSERT:
                // The insert slot does not matter, because updateEventAdapter re-sorts straight
                // after.
                mEventAdapter.add(newEvent, 0);
                break;

            case DELETE:
                mEventAdapter.remove(position);
                break;

            case UPDATE:
                mEventAdapter.update(newEvent, position);
                break;
        }

        // Order matters: sort first, then rebuild the year sections from the sorted list, then
        // toggle the empty view.
        updateEventAdapter();
        updateSectionAdapter();
        updateEmptyDataLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_schedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_add:
                Intent intent = new Intent(this, AddEventActivity.class);
                startActivity(intent);
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // ================================== Private Methods ================================== //
    private ArrayList<Event> getEvents() {

        ArrayList<Event> events = new ArrayList<>();
        // The rows come back with no ORDER BY, so callers must sort before building sections.
        SQLiteDatabase db = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT * FROM events", new String[] { });

        while (cursor.moveToNext()) {

            Event event = new Event(cursor);
            events.add(event);
        }

        cursor.close();
        db.close();
        return events;
    }

    /**
     * Subtracts one for every header position below the position. Example: sections start at data
     * indexes 0 and 3, so positions 0 to 5 are H, e0, e1, e2, H, e3 (headers at 0 and 4), and
     * position 5 maps to 5 - 2 = 3.
     */
    private int calculateItemIndex(int position) {

        int index = position;

        for(int i = 0 ; i < mSectionIndexes.size() ; i++) {

            if(position > mSectionIndexes.get(i)) {

                index--;
            }
        }

        return index;
    }

    private void updateEventAdapter() {

        Collections.sort(mEvents);
        mEventAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a header for the first event and wherever the formatted year differs from the previous
     * event's. This relies on mEvents being sorted, otherwise one year could get several headers.
     * Example: years A, A, B give sections at indexes 0 and 2. An empty list gives no sections.
     * mSectionIndexes keeps the headers' adapter positions: a section's start plus the headers
     * before it (0 and 3 for the example).
     */
    private void updateSectionAdapter() {

        mSectionIndexes = new ArrayList<>();
        mSimpleSectionedRecyclerViewAdapterSections = new ArrayList<>();
        String preDateStr = "";

        for (int i = 0; i < mEvents.size(); i++) {

            Calendar calendar = mEvents.get(i).getCalendar();

            if(i == 0) {

                preDateStr = new SimpleDateFormat("yyyy", Locale.getDefault()).format(calendar.getTime());
                mSimpleSectionedRecyclerViewAdapterSections.add(new SimpleSectionedRecyclerViewAdapter.Section(i, preDateStr));
                mSectionIndexes.add(i);

            } else {

                String dateStr = new SimpleDateFormat("yyyy", Locale.getDefault()).format(calendar.getTime());

                if(!preDateStr.equals(dateStr)) {

                    mSimpleSectionedRecyclerViewAdapterSections.add(new SimpleSectionedRecyclerViewAdapter.Section(i, dateStr));
                    mSectionIndexes.add(i + mSectionIndexes.size());
                }

                preDateStr = dateStr;
            }
        }

        // The sized array makes toArray return a typed Section[] instead of Object[].
        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[mSimpleSectionedRecyclerViewAdapterSections.size()];
        mSectionedAdapter.setSections(mSimpleSectionedRecyclerViewAdapterSections.toArray(dummy));
        mSectionedAdapter.notifyDataSetChanged();
    }

    private void updateEmptyDataLayout() {

        // INVISIBLE keeps the layout's space. It shows only when there are zero events.
        mEmptyDataLayout.setVisibility(mEvents.size() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns the adapter position of the first event dated before the start of tomorrow (local
     * midnight), counting the year headers above it. If no event qualifies, or the list is empty,
     * it returns 0, the top.
     */
    private int getCurrentEventPosition() {

        int index = 0;

        for(; index < mEvents.size() ; index++) {

            Event event = mEvents.get(index);
            Calendar now = Calendar.getInstance();
            now.add(Calendar.DATE, 1);
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            if(event.getCalendar().getTimeInMillis() < now.getTimeInMillis()) {

                break;
            }
        }

        // Each year header at or above the event's row moves it down one; the header positions
        // are in ascending order.
        int position = index;
        for (int header : mSectionIndexes) {
            if (header <= position) {
                position++;
            }
        }
        return index == mEvents.size() ? 0 : position;
    }

    private void syncEventFromSystemCalendar(Event event) {

        ContentResolver contentResolver = getContentResolver();
        Uri uri = Uri.parse("content://com.android.calendar/events");
        String[] projection = new String[]{"title", "eventLocation", "dtstart", "description"};
        Cursor cursor = contentResolver.query(uri, projection, "_id = ?", new String[]{ String.valueOf(event.getSystemId()) }, null);
        cursor.moveToNext();
    }
}
