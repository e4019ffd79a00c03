/*
 * Shows a two-row settings list, with language at row 0 and notifications at row 1. onCreate fills
 * parallel lists of language display names and codes from resource arrays through getData, then
 * builds the adapter with the name that matches the stored code. Picking a language stores the
 * code in the application and applies its locale to this activity and to the application context.
 * It then reloads the names and posts a ChangeLanguageEvent on EventBus. The notification row
 * flips the "is_notifications" preference and asks for confirmation only when turning it off.
 */
package com.dalterel.ha.obstetric.controllers.sidemenu.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Alert;
import com.dalterel.ha.obstetric.models.events.ChangeLanguageEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.SettingAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends AppCompatActivity {

    private android.support.v7.widget.Toolbar mToolbar;
    private ListView mListView;
    private SettingAdapter mSettingAdapter;
    /**
     * Display names, kept in step with mLanguageValues: index i of one matches index i of the
     * other, so both resource arrays must list languages in the same order.
     */
    private ArrayList<String> mLanguages;
    private ArrayList<String> mLanguageValues;
    /**
     * Current language code; it starts from the application's stored value and updateLanguage
     * changes it.
     */
    private String mLanguageValue;
    /**
     * Mirror of the "is_notifications" preference, so the adapter and the toggle logic can read it
     * without going back to preferences.
     */
    private boolean mIsNotifications;

    protected MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Must run before getData, which reads the language from myApplication.
        myApplication = (MyApplication)getApplication();

        getData();


        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.setting));

        mListView = findViewById(R.id.list_view);
        // indexOf gives -1 when the stored code is not in language_list_values, and the row then
        // shows an empty name.
        int indexOfLocale = mLanguageValues.indexOf(mLanguageValue);
        if (indexOfLocale == -1) {
            mSettingAdapter = new SettingAdapter(this, "", mIsNotifications);
        }
        else {
            mSettingAdapter = new SettingAdapter(this, mLanguages.get(indexOfLocale), mIsNotifications);
        }
        mListView.setAdapter(mSettingAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:

                        // Recomputed on every tap because a previous pick may have changed
                        // mLanguageValue since onCreate; -1 leaves no radio item checked.
                        int indexOfLocale = mLanguageValues.indexOf(mLanguageValue);
                        final AlertDialog languageDialog = new AlertDialog.Builder(SettingActivity.this, R.style.MyDialogTheme)
                                .setTitle(R.string.language)
                                .setSingleChoiceItems(Utilities.getCharSequencesFromArrayList(mLanguages), indexOfLocale, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // updateLanguage must run first so that switchLanguage
                                        // reads the newly chosen code.
                                        updateLanguage(which);

                                        switchLanguage();

                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create();
                        languageDialog.show();

                        // Runs after show(), once the dialog's views have been created.
                        Utilities.setDialogDividerColor(SettingActivity.this, languageDialog, R.color.colorPrimary);

                        break;
                    case 1:
                        // Turning notifications off goes through a confirmation popup; turning
                        // them on toggles at once.
                        if (mIsNotifications) {
                            final Dialog dialog = new Dialog(SettingActivity.this, R.style.MyAlertDialogTheme);
                            Utilities.popUpAlertDialog(dialog, SettingActivity.this.getString(R.string.turn_off_all_notifications),
                                    SettingActivity.this.getString(R.string.turn_off_all_notifications_content),
                                    SettingActivity.this.getString(R.string.turn_off),
                                    SettingActivity.this.getString(R.string.cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            updateSwitch();
                                            dialog.dismiss();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                        else {
                            updateSwitch();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses MyApplication.getInstance() because attachBaseContext runs before onCreate, when
        // myApplication is still unset.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Check which button was pressed on the Toolbar
        switch (item.getItemId()) {
            case (android.R.id.home):
                // The toolbar's close icon acts as back, which finishes this screen.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds new lists on each call, so calling it again after a locale change picks up the names
     * in the new language.
     */
    private void getData() {
        mLanguages = new ArrayList<>();
        String[] localeNames = getResources().getStringArray(R.array.language_list_array);
        for (int i = 0; i < localeNames.length; i++) {
            mLanguages.add(localeNames[i]);
        }

        mLanguageValues = new ArrayList<>();
        String[] localeValues = getResources().getStringArray(R.array.language_list_values);
        for (int i = 0; i < localeValues.length; i++) {
            mLanguageValues.add(localeValues[i]);
        }

        mLanguageValue = myApplication.getLanguage();

        // Defaults to true when the key has never been written.
        mIsNotifications = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("is_notifications", true);
        }

    /**
     * The dialog index is used in both lists; for example, which = 1 stores
     * language_list_values[1] and shows language_list_array[1].
     */
    private void updateLanguage(int which) {
        mLanguageValue = mLanguageValues.get(which);
        myApplication.setLanguage(mLanguageValue);

        // This name still comes from the old locale; switchLanguage replaces it after it reloads
        // the lists.
        mSettingAdapter.setLanguage(mLanguages.get(which));
    }

    private void updateSwitch() {
        mIsNotifications = !mIsNotifications;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("is_notifications", mIsNotifications);
        // commit writes synchronously, so the stored value is updated before the adapter is
        // refreshed.
        editor.commit();

        mSettingAdapter.setIsNotifications(mIsNotifications);
    }

    private void switchLanguage() {
        Utilities.setLanguage(SettingActivity.this, Utilities.getLocale(mLanguageValue));
        // Both the activity and the application context get the locale, so resources loaded
        // through either one follow the new language.
        Utilities.setLanguage(MyApplication.getInstance().getApplicationContext(), Utilities.getLocale(mLanguageValue));

        setTitle(getString(R.string.setting));

        // The language names too: the row and the dialog show them in the new language.
        getData();
        // Finds the new code's position in the freshly reloaded lists to show its translated name.
        mSettingAdapter.setLanguage(mLanguages.get(mLanguageValues.indexOf(mLanguageValue)));

        // Change language
        EventBus.getDefault().post(new ChangeLanguageEvent());
    }

    private void turnOffReminder() {
        // Passing null for both whereClause and whereArgs updates every row of reminders,
        // switching all of them off.
        SQLiteDatabase db = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);

        ContentValues cv = new ContentValues();
        cv.put("is_on", 0);
        db.update("reminders", cv, null, null);
        db.close();
    }

    private void turnOffEvent() {
        SQLiteDatabase db = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);

        ContentValues cv = new ContentValues();
        // Every event row gets the same alert: id 0, the localized "none" label and no lead time,
        // stored as JSON.
        Alert alert = new Alert(0, getString(R.string.none), 0);
        cv.put("alert", alert.getJsonString());
        db.update("events", cv, null, null);

        Cursor cursor = db.rawQuery("SELECT * FROM events", new String[] {});

        while (cursor.moveToNext()) {
            // Column 7 is read by position as the calendar event id, so it depends on the column
            // order of the events table.
            turnOffEventFromSystemCalendar(cursor.getLong(7));
        }

        db.close();
    }

    private void turnOffEventFromSystemCalendar(long event_id) {
        // This is the Android calendar provider's reminders table; rows whose event_id matches are
        // deleted.
        Uri uri = Uri.parse("content://com.android.calendar/reminders");
        getContentResolver().delete(uri, "event_id = ?", new String[] { String.valueOf(event_id)});
    }
}
