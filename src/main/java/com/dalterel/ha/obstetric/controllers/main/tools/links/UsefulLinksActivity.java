/*
 * Lists link titles fetched from the web service in the app's language and opens a tapped link in
 * whichever app handles its address. onCreate attaches an empty adapter and then starts the
 * request. The OkHttp callback parses the answer into new lists off the UI thread and passes them
 * to showLinks, which appends them and hides the progress bar on the UI thread. A failed request
 * or an unreadable answer still reaches showLinks, so the spinner stops even when no link arrives.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The useful links, as the web service lists them ([{"title","url"}]); a tap opens the link.
 */
public class UsefulLinksActivity extends AppCompatActivity {

    private ListView mListView;
    private ProgressBar mProgressBar;
    // Titles shown and urls opened, at the same index.
    private ArrayList<String> mTitles;
    /**
     * Filled in step with mTitles, so a row's position finds its address here.
     */
    private ArrayList<String> mUrls;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useful_links);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        setTitle(getString(R.string.useful_links));

        mListView = (ListView) findViewById(R.id.list_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mTitles = new ArrayList<>();
        mUrls = new ArrayList<>();
        // The adapter holds mTitles by reference: appending to that list and notifying the adapter
        // refreshes the rows. Each row inflates listview_about_item and writes the title into its
        // R.id.title text view.
        mAdapter = new ArrayAdapter<>(this, R.layout.listview_about_item, R.id.title, mTitles);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // ACTION_VIEW hands the address to whatever app can show it, usually a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrls.get(position))));
            }
        });

        try {
            NetWorkWorker.getInstance().getUsefulLinks(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Empty lists still run showLinks, which hides the progress bar over an empty
                    // list.
                    showLinks(new ArrayList<String>(), new ArrayList<String>());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Local lists, so the members are touched only on the UI thread in showLinks.
                    ArrayList<String> titles = new ArrayList<>();
                    ArrayList<String> urls = new ArrayList<>();
                    try {
                        // The whole body is read as one string and must be a JSON array, or a
                        // JSONException is thrown.
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        // A parse error ends the loop, and whatever was read before it is still
                        // shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            titles.add(jsonArray.getJSONObject(i).getString("title"));
                            urls.add(jsonArray.getJSONObject(i).getString("url"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showLinks(titles, urls);
                }
            }, MyApplication.getInstance().getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on OkHttp's thread: the list changes on the UI thread only.
     */
    private void showLinks(final ArrayList<String> titles, final ArrayList<String> urls) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lists are appended to, not replaced; they start empty because onCreate
                // creates them for each new instance.
                mTitles.addAll(titles);
                mUrls.addAll(urls);
                mAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap happens before onCreate, so the title and rows load in the app's stored
        // language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button, drawn as a back arrow, ends this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
