/*
 * Lists the other apps fetched from the web service in the app's language and opens a tapped app's
 * link in whichever app handles it. onCreate attaches an AppAdapter over the empty mApps and
 * starts the request. The OkHttp callback builds App objects off the UI thread and passes them to
 * showApps. showApps appends them, refreshes the adapter and hides the progress bar on the UI
 * thread. Failure and unreadable answers also end in showApps, so the spinner always stops once
 * the callback runs.
 */
package com.dalterel.ha.obstetric.controllers.sidemenu.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.App;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;
import com.dalterel.ha.obstetric.views.adapters.AppAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The Hospital Authority's other apps, as the web service lists them; a tap opens the app's link.
 */
public class OtherAppsActivity extends AppCompatActivity {

    private ListView mListView;
    private ProgressBar mProgressBar;
    /**
     * A row's position in the list view is its index here.
     */
    private ArrayList<App> mApps;
    private AppAdapter mAppAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.other_apps));

        mListView = (ListView) findViewById(R.id.list_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // AppAdapter keeps this list by reference; the answer fills it.
        mApps = new ArrayList<>();
        mAppAdapter = new AppAdapter(this, mApps);
        mListView.setAdapter(mAppAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The link comes from the tapped App; ACTION_VIEW lets the system pick the app
                // that opens it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mApps.get(position).getLink())));
            }
        });

        try {
            NetWorkWorker.getInstance().getOtherHAApp(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // An empty list still goes through showApps, so the progress bar is hidden
                    // over an empty list.
                    showApps(new ArrayList<App>());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A local list, so mApps changes only on the UI thread.
                    ArrayList<App> apps = new ArrayList<>();
                    try {
                        // The body must be a JSON array of objects, or a JSONException ends
                        // parsing.
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // App reads name, desc, icon and link from each object, leaving "" for
                            // any it lacks.
                            apps.add(new App(jsonArray.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showApps(apps);
                }
            }, MyApplication.getInstance().getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on OkHttp's thread: the list changes on the UI thread only.
     */
    private void showApps(final ArrayList<App> apps) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appending keeps the list the adapter holds, so notifyDataSetChanged shows the
                // new rows.
                mApps.addAll(apps);
                mAppAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applied before onCreate, so the title and rows use the app's stored language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button, drawn as the close icon, ends this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
