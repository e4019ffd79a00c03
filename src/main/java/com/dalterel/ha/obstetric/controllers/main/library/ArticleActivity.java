/*
 * Shows one article from the intent, records it in the local table as read with any star it
 * already had, loads its page in a WebView, and lets the reader rate it and share its address. The
 * stored copy is where the star comes from. onCreate copies it onto the intent's article before
 * the rating bar is set. rate() compares against that star before it writes the table and tells
 * the web service. The locale comes from the app's language through attachBaseContext, as on the
 * other screens.
 */
package com.dalterel.ha.obstetric.controllers.main.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RatingBar;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Article;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;
import com.dalterel.ha.obstetric.utils.Utilities;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One article (the "article" extra): its page from the web service, its star rating and sharing
 * its address. Opening it keeps it in the articles table as read.
 */
public class ArticleActivity extends AppCompatActivity {

    private Article mArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        mArticle = (Article) getIntent().getSerializableExtra("article");

        // The star given at an earlier visit stays; this visit makes the article read.
        Article stored = Utilities.getArticle(this, mArticle.getId());
        if (stored != null) {
            mArticle.setStar(stored.getStar());
        }
        mArticle.setIsRead(true);
        // Insert when no row exists for this id and update otherwise, so this screen never adds a
        // second row for the same article.
        Utilities.handleArticle(this, stored == null ? Enum.Operation.INSERT : Enum.Operation.UPDATE, mArticle);
        Utilities.checkMilestone(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(mArticle.getTitle());

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links in the page open here, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mArticle.getDetail());

        RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        // Set before the listener is attached: the stored star when a row existed, otherwise the
        // article's own value.
        ratingBar.setRating(mArticle.getStar());
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is false for changes made in code, so only the reader's touch reaches
                // rate(). The float rating is cut to a whole star, so 3.0 becomes 3.
                if (fromUser) {
                    rate((int) rating);
                }
            }
        });
    }

    /**
     * The service counts each reader's star once: it gets the old star with the new one.
     */
    private void rate(int star) {
        // Read before setStar overwrites it, since the service call needs both values; moving from
        // 2 to 4 sends old 2 and new 4.
        int oldStar = mArticle.getStar();
        // Tapping the same star again sends nothing and leaves the table as it is.
        if (star == oldStar) {
            return;
        }
        mArticle.setStar(star);
        // The table is written before the request, so the new star stays on the device even if the
        // request fails.
        Utilities.handleArticle(this, Enum.Operation.UPDATE, mArticle);
        try {
            NetWorkWorker.getInstance().getRateByArticle(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is not needed, and closing the response releases its connection.
                    response.close();
                }
            }, mArticle.getId(), oldStar, star);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_share: {
                // Shares the article's share address as plain text with its title as the subject,
                // through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, mArticle.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, mArticle.getShareUrl());
                startActivity(Intent.createChooser(intent, getString(R.string.article_share)));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
