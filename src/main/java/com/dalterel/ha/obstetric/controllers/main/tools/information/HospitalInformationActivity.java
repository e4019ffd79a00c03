/*
 * Lists hospitals from the local table, marks the one whose id matches the saved choice, and opens
 * a detail fragment over the list for the tapped hospital. On start the stored rows show at once.
 * getHospitalsFromApi merges the service's list into the table and into a copy of mHospitals, and
 * showHospitals swaps that copy in on the UI thread. The back stack drives the screen: while any
 * fragment is stacked the list is hidden and the up icon is a back arrow, and when the stack
 * empties the title and the marks are restored. Up and Back both pop one fragment before closing
 * the activity.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.information;

import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Hospital;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.HospitalAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The hospital information tool: the list of hospitals, and a hospital's detail (and the screens
 * it opens) put over the list in fragment_container. The list shows the hospitals table at once
 * and then the service's list, which is kept in that table.
 */
public class HospitalInformationActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private ArrayList<Hospital> mHospitals;
    private HospitalAdapter mHospitalAdapter;

    /**
     * The application instance, kept for the saved hospital id and the language.
     */
    protected MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_information);

        // Set before anything below reads the saved hospital id or the language.
        myApplication = (MyApplication) this.getApplication();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.ha_obstetric_information));

        mListView = (ListView) findViewById(R.id.list_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mHospitals = getHospitals();
        // Marks are set before the adapter is built, so the first drawing already shows the saved
        // hospital.
        updateIsSelected(mHospitals);
        mHospitalAdapter = new HospitalAdapter(this, mHospitals);
        mListView.setAdapter(mHospitalAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads mHospitals, which showHospitals replaces together with the adapter's data,
                // so the tapped row's hospital is found.
                showHospital(mHospitals.get(position));
            }
        });

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Counts entries on the platform fragment manager, which is where showHospital
                // adds the detail.
                boolean canBack = getFragmentManager().getBackStackEntryCount() > 0;
                getSupportActionBar().setHomeAsUpIndicator(canBack ? R.drawable.icon_back : R.drawable.icon_close);
                mListView.setVisibility(canBack ? View.GONE : View.VISIBLE);
                if (!canBack) {
                    // The detail may have bookmarked, replaced or removed my hospital: the marks
                    // are taken again from the saved id, so only one row keeps one.
                    setTitle(getString(R.string.ha_obstetric_information));
                    updateIsSelected(mHospitals);
                    mHospitalAdapter.notifyDataSetChanged();
                }
            }
        });

        getHospitalsFromApi();
    }

    /**
     * The detail goes over the list under the tag that HospitalDetailFragment looks itself up by.
     */
    private void showHospital(Hospital hospital) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("hospital", hospital);

        HospitalDetailFragment hospitalDetailFragment = new HospitalDetailFragment();
        hospitalDetailFragment.setArguments(bundle);

        // The four animations are enter, exit, pop-enter and pop-exit, so popping plays the
        // reverse slide. The entry goes on the back stack, so popBackStack in onBackPressed
        // removes it and fires the listener above.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_out_left, R.animator.slide_in_right)
                .add(R.id.fragment_container, hospitalDetailFragment, "hospital_detail_fragment")
                .addToBackStack(null)
                .commit();
    }

    private void updateIsSelected(ArrayList<Hospital> hospitals) {
        for (Hospital hospital : hospitals) {
            // A hospital is marked only when its id equals the saved id, so a mark set earlier is
            // cleared rather than kept.
            hospital.setIsSelected(hospital.getId() == myApplication.getMyHospitalId());
        }
    }

    private ArrayList<Hospital> getHospitals() {
        ArrayList<Hospital> hospitals = new ArrayList<>();

        // Read on the UI thread during onCreate; each row goes to Hospital's cursor constructor.
        SQLiteDatabase database = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = database.rawQuery("SELECT * FROM hospitals", new String[]{});
        while (cursor.moveToNext()) {
            hospitals.add(new Hospital(cursor));
        }
        // Both are closed here, after the loop has built every Hospital.
        cursor.close();
        database.close();

        return hospitals;
    }

    /**
     * The service's hospitals replace the stored ones with the same id and are added after them
     * otherwise, in the table as in the list. A failure leaves the stored list.
     */
    private void getHospitalsFromApi() {
        try {
            NetWorkWorker.getInstance().getHospitals(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The stored list is shown again so that the progress bar is hidden.
                    showHospitals(mHospitals);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A copy, so the list on screen is not changed from OkHttp's thread;
                    // showHospitals swaps it in later.
                    ArrayList<Hospital> hospitals = new ArrayList<>(mHospitals);
                    try {
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Hospital hospital = new Hospital(jsonArray.getJSONObject(i));
                            // indexOf relies on Hospital's equals. A match replaces the stored
                            // entry in place and keeps its position, while a new hospital goes to
                            // the end. Stored ids 1 and 2 with service ids 2 and 3 give 1, then
                            // the service's 2, then 3.
                            if (hospitals.indexOf(hospital) == -1) {
                                hospitals.add(hospital);
                                Utilities.handleHospital(HospitalInformationActivity.this, Enum.Operation.INSERT, hospital);
                            } else {
                                hospitals.set(hospitals.indexOf(hospital), hospital);
                                Utilities.handleHospital(HospitalInformationActivity.this, Enum.Operation.UPDATE, hospital);
                            }
                        }
                    } catch (JSONException e) {
                        // On a JSON error the hospitals merged before it stay, in the list and in
                        // the table.
                        e.printStackTrace();
                    }
                    showHospitals(hospitals);
                }
            }, myApplication.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on OkHttp's thread: the list changes on the UI thread only.
     */
    private void showHospitals(final ArrayList<Hospital> hospitals) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The merged list holds Hospital objects built from the service, so the marks are
                // set again before they are shown.
                updateIsSelected(hospitals);
                mHospitals = hospitals;
                mHospitalAdapter.updateHospitals(mHospitals);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back: it pops the topmost fragment or closes the tool.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the topmost of detail, delivery ward and information first, then the tool.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
