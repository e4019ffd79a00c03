/*
 * Shows a hospital's photos as swipeable full-screen pages, opened at a chosen index, with a
 * caption bar that follows the visible page. onCreate reads the photo list and the starting index
 * from the launching intent. It hands the list to the pager's adapter and keeps the caption in
 * step through a page-change listener. The screen is built in the app's chosen language and closes
 * from its home button.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.information;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Unit;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.views.adapters.HospitalPhotoAdapter;

import java.util.ArrayList;

/**
 * A hospital's photos full screen (extras "photos", an ArrayList of Unit, and "position", the
 * photo to open at), with the shown photo's caption. HospitalPhotoAdapter hides and shows the
 * action bar and the caption as the photo is tapped or zoomed.
 */
public class HospitalPhotoActivity extends AppCompatActivity {

    /**
     * One list serves both the adapter and the caption listener, so a page index reported by the
     * pager is an index into this list.
     */
    private ArrayList<Unit> mPhotos;
    private ViewPager mViewPager;
    private LinearLayout mCaptionLayout;
    private TextView mCaptionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_photo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        // An empty title leaves only the close icon on the toolbar over the photo.
        setTitle("");

        mPhotos = (ArrayList<Unit>) getIntent().getSerializableExtra("photos");
        // Without the extra, the screen opens at index 0, the first photo.
        int position = getIntent().getIntExtra("position", 0);

        mCaptionLayout = (LinearLayout) findViewById(R.id.caption_layout);
        mCaptionTextView = (TextView) findViewById(R.id.caption);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new HospitalPhotoAdapter(this, mPhotos));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each time the user settles on another page, its photo's name becomes the
                // caption.
                mCaptionTextView.setText(mPhotos.get(position).getName());
            }
        });
        mViewPager.setCurrentItem(position);
        // The listener reports only page changes, and opening at index 0 is no change, so the
        // caption for the starting photo is set here directly.
        mCaptionTextView.setText(mPhotos.get(position).getName());
    }

    public void hideCaptionLayout() {
        mCaptionLayout.setVisibility(View.GONE);
    }

    public void showCaptionLayout() {
        mCaptionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the layout and every string of this screen
        // load in the language the app stores, not the device's.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button, drawn as the close icon, ends this screen and returns to the one
            // below it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
