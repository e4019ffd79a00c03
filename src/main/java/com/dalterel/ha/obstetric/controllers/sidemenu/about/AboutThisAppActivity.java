package com.dalterel.ha.obstetric.controllers.sidemenu.about;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;

/**
 * Hosts the about list and any note fragments pushed on top of it. The toolbar icon and back
 * handling both follow the back-stack depth.
 */
public class AboutThisAppActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    protected MyApplication myApplication;
    private Boolean mCanBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_this_app);

        myApplication = (MyApplication) this.getApplication();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);

        setTitle(this.getString(R.string.about_this_app));

        // The tag must match the one AboutThisAppFragment looks up when it hides the list. No
        // back-stack entry is added here, so the list is the root and an empty stack means nothing
        // can be popped. After a turn of the phone the fragment manager has put back the list and
        // any note over it, with their back stack.
        if (savedInstanceState == null) {
            this.getFragmentManager().beginTransaction().replace(R.id.fragment_container, new AboutThisAppFragment(), "about_this_app_fragment").commit();
        }

        mCanBack = this.getFragmentManager().getBackStackEntryCount() > 0;
        if (mCanBack) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        }
        this.getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A depth above zero means a note is showing, so the back arrow is shown; at zero
                // the close icon returns.
                mCanBack = AboutThisAppActivity.this.getFragmentManager().getBackStackEntryCount() > 0;
                if(mCanBack){
                    AboutThisAppActivity.this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
                }else{
                    AboutThisAppActivity.this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
                }
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Pops one note when one is open; otherwise the activity finishes. The toolbar home button
        // also ends up here.
        if(mCanBack){
            this.getFragmentManager().popBackStack();
        }else{
            finish();
        }
    }
}
