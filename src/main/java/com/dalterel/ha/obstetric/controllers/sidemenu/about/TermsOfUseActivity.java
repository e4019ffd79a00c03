/*
 * Fetches the terms of use from the web service in the app's language and shows them as plain
 * text. onCreate starts the request. The OkHttp callback extracts the "content" string off the UI
 * thread and hands it to showTerms, which sets the text and hides the progress bar on the UI
 * thread. A failure or an answer without that string still calls showTerms, with an empty text.
 */
package com.dalterel.ha.obstetric.controllers.sidemenu.about;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The terms of use, as the web service gives them ({"content": text}) in the app's language.
 */
public class TermsOfUseActivity extends AppCompatActivity {

    private TextView mTextView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.terms_of_use));

        // The terms are written into the layout's view with id note.
        mTextView = (TextView) findViewById(R.id.note);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        try {
            NetWorkWorker.getInstance().getTou(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure the text is left empty, but the progress bar is still hidden.
                    showTerms("");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Stays "" when the body is not an object or has no "content" string.
                    String content = "";
                    try {
                        // The body is read once, in full, as a JSON object.
                        content = new JSONObject(response.body().string()).getString("content");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showTerms(content);
                }
            }, MyApplication.getInstance().getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on OkHttp's thread: the views change on the UI thread only.
     */
    private void showTerms(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs inside runOnUiThread, because view changes from OkHttp's thread are not
                // allowed.
                mTextView.setText(content);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applied before onCreate, so the title and text load in the app's stored language.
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
