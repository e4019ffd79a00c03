/*
 * Lists every stored blood pressure reading, sorted and grouped under one header per calendar day,
 * with an empty-state view when there are none. The readings are loaded once into mBloodPressures
 * in onCreate; BloodPressureAdapter shows the rows, and SimpleSectionedRecyclerViewAdapter wraps
 * it to insert the day headers. A HandleBloodPressureEvent is applied through the row adapter;
 * then the list is re-sorted, the sections rebuilt and the empty view refreshed, in that order
 * because section positions depend on the sorted order. An EditBloodPressureEvent opens the detail
 * screen for the chosen reading.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.pressure;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.dalterel.ha.obstetric.models.classes.BloodPressure;
import com.dalterel.ha.obstetric.models.classes.Enum.Operation;
import com.dalterel.ha.obstetric.models.events.EditBloodPressureEvent;
import com.dalterel.ha.obstetric.models.events.HandleBloodPressureEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.DividerItemDecoration;
import com.dalterel.ha.obstetric.views.adapters.BloodPressureAdapter;
import com.dalterel.ha.obstetric.views.adapters.SimpleSectionedRecyclerViewAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BloodPressureDataActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    protected MyApplication myApplication;
    private BloodPressureAdapter mBloodPressureAdapter;
    /**
     * The readings whose positions are passed to the row adapter's add, remove and update calls
     * and from which the section start indexes are computed.
     */
    private ArrayList<BloodPressure> mBloodPressures;
    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter;
    /**
     * Positions in mBloodPressures where a new day starts; rebuilt along with the sections on each
     * update.
     */
    private ArrayList<Integer> mSectionIndexes;
    private ArrayList<SimpleSectionedRecyclerViewAdapter.Section> mSimpleSectionedRecyclerViewAdapterSections;
    private LinearLayout mEmptyDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_data);

        myApplication = (MyApplication) getApplication();

        mBloodPressures = getBloodPressures();

        /*
         * START + TOOLBAR
         */
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.all_data));
        /*
         * END - TOOLBAR
         */
        /*
         * START + SET VIEW
         */
        mEmptyDataLayout = findViewById(R.id.empty_data_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), R.drawable.divider_1dp_divider_color_background, true, true));
        /*
         * END - SET VIEW
         */
        mBloodPressureAdapter = new BloodPressureAdapter(this, mBloodPressures);
        // Sorts the list before the sectioned adapter is built, since section indexes assume the
        // final order.
        updateBloodPressureAdapter();

        mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(this, R.layout.section_day, R.id.section_text, mBloodPressureAdapter);
        // updateSectionAdapter writes into mSectionedAdapter, so it must run after that adapter is
        // constructed.
        updateSectionAdapter();

        mRecyclerView.setAdapter(mSectionedAdapter);

        updateEmptyDataLayout();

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
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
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

        // The position is found by the list's equality before any change and is used by DELETE and
        // UPDATE; INSERT locates rows by time instead.
        int position = mBloodPressures.indexOf(bloodPressure);

        switch (operation) {
            case INSERT:
                // An insert replaces the reading at the same time, so that row goes.
                for (int i = mBloodPressures.size() - 1; i >= 0; i--) {
                    // Walking from the end keeps lower indexes valid while rows are removed, so
                    // every row with the same millisecond time is dropped.
                    if (mBloodPressures.get(i).getCalendar().getTimeInMillis() == bloodPressure.getCalendar().getTimeInMillis()) {
                        mBloodPressureAdapter.remove(i);
                    }
                }
                // The new reading goes to the top, and the sort that follows moves it into order.
                mBloodPressureAdapter.add(bloodPressure, 0);
                break;
            case DELETE:
                mBloodPressureAdapter.remove(position);
                break;
            case UPDATE:
                mBloodPressureAdapter.update(bloodPressure, position);
                break;
        }
        // Sort first, then sections, then the empty view: sections are computed from sorted
        // positions.
        updateBloodPressureAdapter();
        updateSectionAdapter();
        updateEmptyDataLayout();
    }


    @Subscribe
    public void onEvent(EditBloodPressureEvent event) {
        BloodPressure bloodPressure = event.getBloodPressure();

        Intent intent = new Intent(BloodPressureDataActivity.this, BloodPressureDetailActivity.class);
        // The reading is sent as the "blood_pressure" extra, which requires BloodPressure to be
        // Parcelable or Serializable for this overload to compile.
        intent.putExtra("blood_pressure", bloodPressure);
        startActivity(intent);
    }
    /*
     * END - EVENT BUS
     */


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_all_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_question:
                // Shows a help dialog whose single button dismisses it.
                final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
                Utilities.popUpAlertDialog(dialog, getString(R.string.remark), getString(R.string.data_in_red), R.drawable.pop_swipe, getString(R.string.swipe_to_delete_edit), getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Loads every reading with no filter or order; ordering is applied later by
     * updateBloodPressureAdapter. The database is opened and closed on each call.
     */
    private ArrayList<BloodPressure> getBloodPressures() {
        ArrayList<BloodPressure> bloodPressures = new ArrayList<>();
        SQLiteDatabase database = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = database.rawQuery(
                "SELECT * FROM blood_pressures",
                new String[]{}
        );
        while (cursor.moveToNext()) {
            BloodPressure bloodPressure = new BloodPressure(cursor);
            bloodPressures.add(bloodPressure);
        }
        cursor.close();
        database.close();
        return bloodPressures;
    }

    private void updateBloodPressureAdapter() {
        // Sorts by BloodPressure's natural order and redraws all rows.
        Collections.sort(mBloodPressures);
        mBloodPressureAdapter.notifyDataSetChanged();
    }

    /**
     * A header is added at index 0 and wherever a reading's medium-format date differs from the
     * previous row's; with rows dated A, A, B, B, C, the sections start at 0, 2 and 4. Only
     * neighbouring rows are compared, so a day forms a single section only when its readings are
     * adjacent. An empty list yields no sections.
     */
    private void updateSectionAdapter() {
        mSectionIndexes = new ArrayList<>();
        mSimpleSectionedRecyclerViewAdapterSections = new ArrayList<>();
        String dateString = "";
        for (int index = 0; index < mBloodPressures.size(); index++) {
            Calendar calendar = mBloodPressures.get(index).getCalendar();
            if (index == 0) {
                dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(calendar.getTime());
                mSimpleSectionedRecyclerViewAdapterSections.add(new SimpleSectionedRecyclerViewAdapter.Section(index, dateString));
                mSectionIndexes.add(index);
            } else {
                String newDateString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(calendar.getTime());
                if (!dateString.equals(newDateString)) {
                    mSimpleSectionedRecyclerViewAdapterSections.add(new SimpleSectionedRecyclerViewAdapter.Section(index, newDateString));
                    mSectionIndexes.add(index);
                }
                dateString = newDateString;
            }
        }
        // The array is sized to the list so that toArray fills it directly.
        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[mSimpleSectionedRecyclerViewAdapterSections.size()];
        mSectionedAdapter.setSections(mSimpleSectionedRecyclerViewAdapterSections.toArray(dummy));
        mSectionedAdapter.notifyDataSetChanged();
    }

    private void updateEmptyDataLayout() {
        // The empty-data view shows only when there are no readings; otherwise it is hidden but
        // keeps its space in the layout.
        mEmptyDataLayout.setVisibility(mBloodPressures.size() == 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
