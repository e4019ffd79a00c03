/*
 * Lists every stored daily blood glucose row, sorted, and shows an empty-data layout when no row
 * exists. The list is read from SQLite once when the screen is created, and again on each
 * HandleBloodGlucoseEvent. Each time it is sorted, and the adapter is then told to redraw. The
 * menu offers a close button and a help dialog.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.glucose;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.BloodGlucose;
import com.dalterel.ha.obstetric.models.events.HandleBloodGlucoseEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.BloodGlucoseAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BloodGlucoseDataActivity extends AppCompatActivity {

    protected MyApplication myApplication;

    private Toolbar mToolbar;

    /**
     * Shared with the adapter by reference, so it is refilled in place and never replaced.
     */
    private ArrayList<BloodGlucose> mBloodGlucoses;
    private BloodGlucoseAdapter mBloodGlucoseAdapter;
    private LinearLayout mEmptyDataLayout;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_glucose_data);

        myApplication = (MyApplication) getApplication();
        // Loaded before the adapter is built, because the adapter is given this list.
        mBloodGlucoses = getBloodGlucoses();

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.all_data));

        mEmptyDataLayout = (LinearLayout) findViewById(R.id.empty_data_layout);
        mListView = (ListView) findViewById(R.id.list_view);

        mBloodGlucoseAdapter = new BloodGlucoseAdapter(this, mBloodGlucoses);
        mListView.setAdapter(mBloodGlucoseAdapter);

        // The first sort happens here, after the adapter is attached, so the first draw is already
        // in order.
        updateBloodGlucoseAdapter();
        updateEmptyDataLayout();

        // Registered after the list and adapter exist because onEvent uses both; unregistered in
        // onDestroy.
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
    }

    @Subscribe
    public void onEvent(HandleBloodGlucoseEvent event) {
        // The list is read again from the database and sorted, as an added reading comes as one
        // value that joins (or makes) its day's row. The adapter holds this same list.
        mBloodGlucoses.clear();
        mBloodGlucoses.addAll(getBloodGlucoses());
        updateBloodGlucoseAdapter();

        updateEmptyDataLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_all_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation icon press
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_question:
                // The dialog is kept final so the button's listener can dismiss it.
                final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
                Utilities.popUpAlertDialog(dialog, getString(R.string.remark), getString(R.string.data_in_red), R.drawable.pop_press, getString(R.string.press_to_delete_edit), getString(R.string.ok), new View.OnClickListener() {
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
     * Reads every row with no ORDER BY, so the order is whatever SQLite returns and sorting is
     * left to updateBloodGlucoseAdapter; an empty table gives an empty list.
     */
    private ArrayList<BloodGlucose> getBloodGlucoses() {
        ArrayList<BloodGlucose> list = new ArrayList<>();

        SQLiteDatabase db = getApplicationContext()
                .openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);

        Cursor c = db.rawQuery("SELECT * FROM blood_glucoses", new String[]{});
        while (c.moveToNext()) {
            BloodGlucose bloodGlucose = new BloodGlucose(c);
            list.add(bloodGlucose);
        }

        c.close();
        db.close();

        return list;
    }

    private void updateBloodGlucoseAdapter() {
        // Sorts by BloodGlucose's own compareTo, then notifies the adapter so the ListView redraws
        // its rows in the new order.
        Collections.sort(mBloodGlucoses);
        mBloodGlucoseAdapter.notifyDataSetChanged();
    }

    private void updateEmptyDataLayout() {
        // INVISIBLE hides the layout but keeps its space in the screen.
        mEmptyDataLayout.setVisibility((mBloodGlucoses.size() == 0) ? View.VISIBLE : View.INVISIBLE);
    }
}
