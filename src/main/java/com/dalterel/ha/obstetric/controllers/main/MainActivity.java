package com.dalterel.ha.obstetric.controllers.main;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.home.MainHomeFragment;
import com.dalterel.ha.obstetric.controllers.main.library.ArticleActivity;
import com.dalterel.ha.obstetric.controllers.main.library.MainLibraryFragment;
import com.dalterel.ha.obstetric.controllers.main.tools.MainToolsFragment;
import com.dalterel.ha.obstetric.controllers.main.tools.schedule.EventDetailActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.MilestoneActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.about.AboutThisAppActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.about.OtherAppsActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.about.TermsOfUseActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.profile.ProfileActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.setting.SettingActivity;
import com.dalterel.ha.obstetric.models.classes.Article;
import com.dalterel.ha.obstetric.models.classes.Event;
import com.dalterel.ha.obstetric.models.events.ChangeLanguageEvent;
import com.dalterel.ha.obstetric.models.events.HandleBornPopUpEvent;
import com.dalterel.ha.obstetric.models.events.HandleMilestoneActivityEvent;
import com.dalterel.ha.obstetric.models.events.HandleMilestonePopUpEvent;
import com.dalterel.ha.obstetric.models.events.UpdateProfilePhotoEvent;
import com.dalterel.ha.obstetric.models.events.UpdateStatusAndDateEvent;
import com.dalterel.ha.obstetric.utils.BootCompletedIntentReceiver;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;
import com.dalterel.ha.obstetric.utils.PhotoNotificationReceiver;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The app's start: a toolbar, the side menu and the main area, where the bottom navigation
 * switches between the Home, Library and Tools sections. It is also what a notification opens.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        MainHomeFragment.OnMainHomeFragmentInteractionListener {

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private BottomNavigationView mBottomNavigationView;
    private ImageView mProfilePhotoImageView;
    private TextView mUserNameTextView;
    private TextView mStatusTextView;

    protected MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myApplication = (MyApplication) getApplication();

        /*
         * START + TOOLBAR
         */
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle(getString(R.string.app_name));
        /*
         * END - TOOLBAR
         */
        /*
         * START + SET VIEW
         */
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open_drawer, R.string.close_drawer);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = findViewById(R.id.navigation_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        View headerView = mNavigationView.getHeaderView(0);
        mProfilePhotoImageView = headerView.findViewById(R.id.profile_photo);
        mUserNameTextView = headerView.findViewById(R.id.name);
        mStatusTextView = headerView.findViewById(R.id.status);
        updateProfilePhoto();
        updateStatus();

        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showSection(item.getItemId());
                return true;
            }
        });
        // A recreated activity keeps the section its fragment manager restored.
        if (savedInstanceState == null) {
            showSection(mBottomNavigationView.getSelectedItemId());
        }
        /*
         * END - SET VIEW
         */
        /*
         * START - EVENT_BUS
         */
        EventBus.getDefault().register(this);
        /*
         * END - EVENT_BUS
         */
        /*
         * START + PHOTO ALARM
         */
        // The weekly photo reminder's daily check, which the boot receiver sets again after a
        // restart, is set here the first time. Only when it is not set yet: setting it again would
        // move it to tomorrow whenever the app is opened before its hour.
        Intent photoIntent = new Intent(this, PhotoNotificationReceiver.class);
        photoIntent.setAction(Intent.ACTION_VIEW);
        if (PendingIntent.getBroadcast(this, Integer.MAX_VALUE, photoIntent, PendingIntent.FLAG_NO_CREATE) == null) {
            BootCompletedIntentReceiver.setPhotoAlarm(this);
        }
        /*
         * END - PHOTO ALARM
         */

        getArticlesCount();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user name is changed in Profile without an event: the header reads it again when
        // the main screen comes back.
        mUserNameTextView.setText(myApplication.getUserName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Puts the section's fragment in the main area.
     */
    private void showSection(int itemId) {
        Fragment fragment = null;
        switch (itemId) {
            case R.id.nav_home:
                fragment = new MainHomeFragment();
                break;
            case R.id.nav_library:
                fragment = new MainLibraryFragment();
                break;
            case R.id.nav_tools:
                fragment = new MainToolsFragment();
                break;
            default:
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        }
    }

    /**
     * The side menu's entries.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.nav_milestone:
                startActivity(new Intent(this, MilestoneActivity.class));
                break;
            case R.id.nav_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.nav_about_this_app:
                startActivity(new Intent(this, AboutThisAppActivity.class));
                break;
            case R.id.nav_other_apps:
                startActivity(new Intent(this, OtherAppsActivity.class));
                break;
            case R.id.nav_terms_of_use:
                startActivity(new Intent(this, TermsOfUseActivity.class));
                break;
        }
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    /*
     * START + HOME
     */
    /**
     * The header of the day's articles leads to the Library section.
     */
    @Override
    public void selectArticleHeader() {
        mBottomNavigationView.setSelectedItemId(R.id.nav_library);
    }

    /**
     * The article is read from now on: the Home list redraws its unread dot right after this.
     */
    @Override
    public void selectArticle(Article article) {
        article.setIsRead(true);
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra("article", article);
        startActivity(intent);
    }

    @Override
    public void selectEvent(Event event) {
        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("event", event);
        startActivity(intent);
    }
    /*
     * END - HOME
     */

    /*
     * START + NAVIGATION HEADER
     */
    /**
     * The photo that Profile keeps in the app's "images" folder; Profile clears Picasso's cache
     * when it writes a new one under the same name.
     */
    private void updateProfilePhoto() {
        File file = new File(new ContextWrapper(this).getDir("images", Context.MODE_PRIVATE), MyApplication.getProfilePictureName() + ".jpg");
        Picasso.with(this).load(file).placeholder(R.drawable.default_profile_pic_small).into(mProfilePhotoImageView);
    }

    /**
     * Where the user is: the week and day of the pregnancy, or of the baby once born, or the
     * status alone after a termination.
     */
    private void updateStatus() {
        switch (myApplication.getStatus()) {
            case 0:
                mStatusTextView.setText(getString(R.string.nav_header_pregnant, myApplication.getWeekOfPregnant(), myApplication.getDayOfWeek()));
                break;
            case 1:
                mStatusTextView.setText(getString(R.string.nav_header_born, myApplication.getWeekOfBaby(), myApplication.getDayOfBaby()));
                break;
            default:
                mStatusTextView.setText(getResources().getStringArray(R.array.status_list_array)[myApplication.getStatus()]);
                break;
        }
    }
    /*
     * END - NAVIGATION HEADER
     */

    /*
     * START + MILESTONE
     */
    /**
     * The service's article counts, against which Milestone measures the articles read.
     */
    private void getArticlesCount() {
        try {
            NetWorkWorker.getInstance().getArticlesCount(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        final JSONObject jsonObject = new JSONObject(response.body().string());
                        final int all = jsonObject.getInt("all");
                        final int mustRead = jsonObject.getInt("must_read");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myApplication.setAllArticlesCount(all);
                                myApplication.setMustReadArticlesCount(mustRead);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reading an article passed a milestone step (Utilities.checkMilestone): the pop-up's button
     * leads to Milestone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HandleMilestonePopUpEvent event) {
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
        Utilities.popUpAlertDialog(dialog, getString(R.string.milestone_reached), getString(R.string.milestone_reached_content),
                getString(R.string.milestone_view), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        EventBus.getDefault().post(new HandleMilestoneActivityEvent());
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HandleMilestoneActivityEvent event) {
        startActivity(new Intent(this, MilestoneActivity.class));
    }
    /*
     * END - MILESTONE
     */

    /*
     * START + EVENT BUS
     */
    /**
     * The language was changed in Setting: the screen is built again in it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeLanguageEvent event) {
        recreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateProfilePhotoEvent event) {
        updateProfilePhoto();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateStatusAndDateEvent event) {
        updateStatus();
    }

    /**
     * The status became "baby born" in Profile: the mother is congratulated when she is back on
     * the main screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HandleBornPopUpEvent event) {
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogTheme);
        Utilities.popUpAlertDialog(dialog, getString(R.string.congratulations), getString(R.string.baby_born_content), getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /*
     * END - EVENT BUS
     */
}
