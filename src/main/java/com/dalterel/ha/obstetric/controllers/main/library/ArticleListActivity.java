/*
 * Lists the articles of one query: a search keyword, a week group or a category, checked in that
 * order, so a keyword wins when several extras are present. The list starts empty with a progress
 * bar showing. getArticles asks the web service in the app's language. The callback parses the
 * JSON array and overlays each article's read state and star from the local table. showArticles
 * hands the result to the adapter on the UI thread and hides the progress bar. Tapping a row marks
 * it read at once and opens ArticleActivity with that article.
 */
package com.dalterel.ha.obstetric.controllers.main.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Article;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.ArticleAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The articles of a category ("category_id"), of a week group ("week_id") or matching a search
 * keyword ("keyword"), under the toolbar title "title"; a tap on one opens it.
 */
public class ArticleListActivity extends AppCompatActivity {

    private ProgressBar mProgressBar;
    /**
     * The articles shown, in row order; the item click listener looks rows up here.
     */
    private ArrayList<Article> mArticles = new ArrayList<>();
    private ArticleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        setTitle(getIntent().getStringExtra("title"));

        ListView listView = (ListView) findViewById(R.id.list_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Starts with the empty list; rows appear only when showArticles runs.
        mAdapter = new ArticleAdapter(this, mArticles);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The article screen stores it as read; the row's unread dot goes at once.
                Article article = mArticles.get(position);
                article.setIsRead(true);
                mAdapter.notifyDataSetChanged();
                Intent intent = new Intent(ArticleListActivity.this, ArticleActivity.class);
                intent.putExtra("article", article);
                startActivity(intent);
            }
        });

        getArticles();
    }

    private void getArticles() {
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request shows an empty list and still hides the progress bar.
                showArticles(new ArrayList<Article>());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ArrayList<Article> articles = new ArrayList<>();
                try {
                    // The body must be a JSON array of article objects; if parsing stops partway,
                    // the articles built before the error are still shown.
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Article article = new Article(jsonArray.getJSONObject(i));
                        // The read state and the star are the app's own, kept in the articles table.
                        Article stored = Utilities.getArticle(ArticleListActivity.this, article.getId());
                        // The lookup above runs on OkHttp's thread, one table query per article.
                        // Articles with no row keep the service's values.
                        if (stored != null) {
                            article.setIsRead(stored.getIsRead());
                            article.setStar(stored.getStar());
                        }
                        articles.add(article);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showArticles(articles);
            }
        };
        String language = MyApplication.getInstance().getLanguage();
        try {
            // The extras are tried in this order. With neither keyword nor week_id present, a
            // missing category_id falls back to 0.
            if (getIntent().hasExtra("keyword")) {
                NetWorkWorker.getInstance().getArticlesByKeyword(callback, language, getIntent().getStringExtra("keyword"));
            } else if (getIntent().hasExtra("week_id")) {
                // week_id is read as a long; MainLibraryByWeekFragment sends position + 1, so the
                // first group asks for 1.
                NetWorkWorker.getInstance().getArticlesByWeek(callback, language, getIntent().getLongExtra("week_id", 0));
            } else {
                NetWorkWorker.getInstance().getArticlesByCategory(callback, language, getIntent().getLongExtra("category_id", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on OkHttp's thread: the list changes on the UI thread only.
     */
    private void showArticles(final ArrayList<Article> articles) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mArticles = articles;
                // The adapter gets the new list and the field is replaced with it too, so
                // onItemClick looks up the article shown at that position.
                mAdapter.updateArticles(articles);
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
            // Up closes the list and returns to the Library.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
