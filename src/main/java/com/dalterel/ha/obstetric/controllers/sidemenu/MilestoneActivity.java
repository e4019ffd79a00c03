/*
 * Shows two reading-progress gauges: the share of all articles marked read and the share of
 * must-read articles marked read. onCreate computes both percentages first. Each comes from a
 * total count held by MyApplication and a row count that getReadArticlesCount queries from the
 * local SQLite articles table. It then writes both as text and lights up image views in
 * proportion. Each of the twenty other-article images stands for 5 percent and each of the five
 * must-read images for 20 percent; images are shown in list order and the rest are made invisible.
 */
package com.dalterel.ha.obstetric.controllers.sidemenu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;

import java.util.ArrayList;

public class MilestoneActivity extends AppCompatActivity {
    protected MyApplication myApplication;
    private Toolbar mToolbar;

    private TextView mOtherArticlesTextView;
    private TextView mMustReadTextView;

    // a total of 20 otherArticleImageViews
    private ImageView mOther1ImageView,mOther2ImageView,mOther3ImageView,mOther4ImageView,mOther5ImageView,
        mOther6ImageView,mOther7ImageView,mOther8ImageView,mOther9ImageView,mOther10ImageView,
        mOther11ImageView,mOther12ImageView,mOther13ImageView,mOther14ImageView,mOther15ImageView,
        mOther16ImageView,mOther17ImageView,mOther18ImageView,mOther19ImageView,mOther20ImageView;

    // a total of 5 mustReadArticleImageViews
    private ImageView mMustRead1ImageView,mMustRead2ImageView,mMustRead3ImageView,mMustRead4ImageView,mMustRead5ImageView;

    /**
     * Filled in onCreate in layout id order 1 to 20, so index i is the i-th step of the gauge and
     * lower indexes become visible first.
     */
    private ArrayList<ImageView> mOtherImageViews;
    /**
     * Filled in layout id order 1 to 5; index i is the i-th must-read step.
     */
    private ArrayList<ImageView> mMustReadImageViews;

    /**
     * Whole percentages, truncated by integer division, computed once in onCreate and not
     * refreshed while the activity lives.
     */
    private int mAllPercent, mMustReadPercent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milestone);
        this.myApplication = (MyApplication)getApplication();


        // Both are computed before any view is looked up, so they are ready when the text and
        // images are set below; each call opens and closes the database once.
        mAllPercent = getAllPercent();
        mMustReadPercent = getMustReadPercent();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The home button starts with the close icon; onOptionsItemSelected turns a tap on it into
        // a back press.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(this.getString(R.string.milestone));

        mOtherArticlesTextView = (TextView)findViewById(R.id.other_articles_percent);
        mMustReadTextView = (TextView)findViewById(R.id.must_read_precent);

        mOther1ImageView = (ImageView)findViewById(R.id.milestone_other_1);
        mOther2ImageView = (ImageView)findViewById(R.id.milestone_other_2);
        mOther3ImageView = (ImageView)findViewById(R.id.milestone_other_3);
        mOther4ImageView = (ImageView)findViewById(R.id.milestone_other_4);
        mOther5ImageView = (ImageView)findViewById(R.id.milestone_other_5);
        mOther6ImageView = (ImageView)findViewById(R.id.milestone_other_6);
        mOther7ImageView = (ImageView)findViewById(R.id.milestone_other_7);
        mOther8ImageView = (ImageView)findViewById(R.id.milestone_other_8);
        mOther9ImageView = (ImageView)findViewById(R.id.milestone_other_9);
        mOther10ImageView = (ImageView)findViewById(R.id.milestone_other_10);
        mOther11ImageView = (ImageView)findViewById(R.id.milestone_other_11);
        mOther12ImageView = (ImageView)findViewById(R.id.milestone_other_12);
        mOther13ImageView = (ImageView)findViewById(R.id.milestone_other_13);
        mOther14ImageView = (ImageView)findViewById(R.id.milestone_other_14);
        mOther15ImageView = (ImageView)findViewById(R.id.milestone_other_15);
        mOther16ImageView = (ImageView)findViewById(R.id.milestone_other_16);
        mOther17ImageView = (ImageView)findViewById(R.id.milestone_other_17);
        mOther18ImageView = (ImageView)findViewById(R.id.milestone_other_18);
        mOther19ImageView = (ImageView)findViewById(R.id.milestone_other_19);
        mOther20ImageView = (ImageView)findViewById(R.id.milestone_other_20);

        mMustRead1ImageView = (ImageView)findViewById(R.id.milestone_mustread_1);
        mMustRead2ImageView = (ImageView)findViewById(R.id.milestone_mustread_2);
        mMustRead3ImageView = (ImageView)findViewById(R.id.milestone_mustread_3);
        mMustRead4ImageView = (ImageView)findViewById(R.id.milestone_mustread_4);
        mMustRead5ImageView = (ImageView)findViewById(R.id.milestone_mustread_5);

        mOtherImageViews = new ArrayList<>();
        mOtherImageViews.add(mOther1ImageView);
        mOtherImageViews.add(mOther2ImageView);
        mOtherImageViews.add(mOther3ImageView);
        mOtherImageViews.add(mOther4ImageView);
        mOtherImageViews.add(mOther5ImageView);
        mOtherImageViews.add(mOther6ImageView);
        mOtherImageViews.add(mOther7ImageView);
        mOtherImageViews.add(mOther8ImageView);
        mOtherImageViews.add(mOther9ImageView);
        mOtherImageViews.add(mOther10ImageView);
        mOtherImageViews.add(mOther11ImageView);
        mOtherImageViews.add(mOther12ImageView);
        mOtherImageViews.add(mOther13ImageView);
        mOtherImageViews.add(mOther14ImageView);
        mOtherImageViews.add(mOther15ImageView);
        mOtherImageViews.add(mOther16ImageView);
        mOtherImageViews.add(mOther17ImageView);
        mOtherImageViews.add(mOther18ImageView);
        mOtherImageViews.add(mOther19ImageView);
        mOtherImageViews.add(mOther20ImageView);

        mMustReadImageViews = new ArrayList<>();
        mMustReadImageViews.add(mMustRead1ImageView);
        mMustReadImageViews.add(mMustRead2ImageView);
        mMustReadImageViews.add(mMustRead3ImageView);
        mMustReadImageViews.add(mMustRead4ImageView);
        mMustReadImageViews.add(mMustRead5ImageView);

        // The %d%% format prints the number followed by a literal percent sign, so 30 becomes 30%.
        mOtherArticlesTextView.setText(String.format("%d%%", mAllPercent));
        mMustReadTextView.setText(String.format("%d%%", mMustReadPercent));

        for(int i = 0; i < mOtherImageViews.size(); ++i){
            // Each image covers 5 percent. At 30 percent, 30 / 5 = 6, so images 0 to 5 are visible
            // and 6 to 19 are invisible; at 100 percent all 20 show. INVISIBLE keeps a hidden
            // image's space, so the gauge layout does not shift.
            if(i < mAllPercent / 5){
                mOtherImageViews.get(i).setVisibility(View.VISIBLE);
            }else{
                mOtherImageViews.get(i).setVisibility(View.INVISIBLE);
            }
        }

        for(int i = 0; i < mMustReadImageViews.size(); ++i){
            // Each must-read image covers 20 percent. With 3 of 5 read the value is 60 and 60 / 20
            // = 3 images; with 2 of 7 it is 28 and 28 / 20 = 1 image, since both divisions
            // truncate.
            if(i < mMustReadPercent / 20){
                mMustReadImageViews.get(i).setVisibility(View.VISIBLE);
            }else{
                mMustReadImageViews.get(i).setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the getString calls there resolve through the context wrapped
        // with the application's language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar home button acts like the system back key, which by default finishes
            // this activity.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Multiplies before dividing so the result is a whole percentage: 37 read of 120 gives 3700 /
     * 120 = 30. The total must be nonzero, since integer division by zero throws
     * ArithmeticException.
     */
    private int getAllPercent(){
        int allCount = this.myApplication.getAllArticlesCount();
        int readCount = getReadArticlesCount(false);

        return readCount * 100 / allCount;

    }

    /**
     * Same calculation limited to must-read articles: the must-read total from MyApplication
     * against the count of rows that are both must-read and read. This total must also be nonzero.
     */
    private int getMustReadPercent(){
        int mustReadCount = this.myApplication.getMustReadArticlesCount();
        int readCount = getReadArticlesCount(true);

        return readCount * 100 / mustReadCount;
    }

    /**
     * query read articles count from sqlite
     * @param mustRead : true for 'is_must_read'; false for all, including 'is_must_read' articles
     * @return the number of read articles
     */
    private int getReadArticlesCount(boolean mustRead){
        String TABLE_NAME = "articles";
        // The database file name comes from MyApplication.getDatabaseName(), and an empty database
        // is created if none exists.
        SQLiteDatabase sqliteDB = this.getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor;
        if(mustRead){
            // Both values are bound as "1" through selection arguments instead of being written
            // into the SQL; only rows with both flags equal to 1 are counted.
            cursor = sqliteDB.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE is_must_read = ? AND is_read = ?", new String[]{"1", "1"});
        }else{
            // Counts every read row, must-read or not, so the numerator matches the all-articles
            // total used by getAllPercent.
            cursor = sqliteDB.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE is_read = ?", new String[]{"1"});
        }
        // Only the row count is used, not the selected columns; it is read before the cursor is
        // closed, and the cursor is closed before its database.
        int result = cursor.getCount();
        cursor.close();
        sqliteDB.close();
        return result;
    }

}
