/*
 * Lists stored reminders, either all of them or only those of the Type passed in the intent, and
 * shows an illustration when the list is empty. The list is loaded once from the database in
 * onCreate. After that it stays current through HandleReminderEvent posts on EventBus, which
 * insert, replace or remove entries and then re-sort. A row tap posts an EditReminderEvent that
 * this same activity receives to open the detail screen, and the add action opens
 * AddReminderActivity with the same type. The registration in onCreate lasts until onDestroy, so
 * events from screens opened on top are still applied.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.reminder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Reminder;
import com.dalterel.ha.obstetric.models.classes.Type;
import com.dalterel.ha.obstetric.models.events.EditReminderEvent;
import com.dalterel.ha.obstetric.models.events.HandleReminderEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.views.adapters.ReminderAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReminderActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private LinearLayout mEmptyDataLayout;
    private ListView mListView;

    private ArrayList<Reminder> mReminders;
    private ReminderAdapter mReminderAdapter;

    /**
     * Null means all reminders; otherwise it filters the list, changes the title, the icon and the
     * empty-state art, and is passed on to child screens.
     */
    private Type mType;

    protected MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        if (getIntent() != null) {
            mType = (Type) getIntent().getSerializableExtra("type");
        }

        myApplication = (MyApplication) getApplication();

        // Loads before the adapter is built, because the adapter is given this same list object.
        mReminders = getReminders();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A type-specific list uses a close icon and a short title, while the full list uses a
        // back icon.
        if (mType == null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
            setTitle(getString(R.string.all_reminders));
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
            setTitle(getString(R.string.reminder));
        }

        mEmptyDataLayout = (LinearLayout) findViewById(R.id.empty_data_layout);
        mListView = (ListView) findViewById(R.id.list_view);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Routed through EventBus instead of starting the screen directly; this activity's
                // own subscriber handles it.
                EventBus.getDefault().post(new EditReminderEvent(mReminders.get(position)));
            }
        });

        mReminderAdapter = new ReminderAdapter(this, mReminders);
        mListView.setAdapter(mReminderAdapter);

        // Sorts the first load so it matches the order kept after each event.
        updateReminderAdapter();

        updateEmptyDataLayout();

        // Registered last, after the list and adapter exist, since the handlers use both.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MyContextWrapper.wrap(base, MyApplication.getInstance().getLanguage()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(HandleReminderEvent event) {
        Enum.Operation operation = event.getOperation();
        Reminder reminder = event.getReminder();
        // Found through Reminder equality. DELETE and UPDATE assume the reminder is already in the
        // list, since -1 would make remove and set throw.
        int position = mReminders.indexOf(reminder);
        switch (operation) {
            case INSERT: {
                // Inserted reminders are added without checking mType.
                mReminders.add(reminder);
                break;
            }
            case DELETE: {
                mReminders.remove(position);
                break;
            }
            case UPDATE: {
                mReminders.set(position, reminder);
                break;
            }
        }
        updateReminderAdapter();
        updateEmptyDataLayout();
    }

    @Subscribe
    public void onEvent(EditReminderEvent event) {
        Reminder reminder = event.getReminder();
        Intent i = new Intent(ReminderActivity.this, ReminderDetailActivity.class);
        i.putExtra("reminder", reminder);
        i.putExtra("type", mType);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reminder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_add: {
                Intent i = new Intent(ReminderActivity.this, AddReminderActivity.class);
                // Passes the filter on so the new reminder's type is fixed to it; it is null for
                // the full list.
                i.putExtra("type", mType);
                startActivity(i);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //Data approach
    private ArrayList<Reminder> getReminders() {
        ArrayList<Reminder> result = new ArrayList<>();
        // The database name comes from MyApplication.getDatabaseName(). The database is closed once
        // all rows have been read.
        SQLiteDatabase db = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("SELECT * FROM reminders", new String[]{});
        while (c.moveToNext()) {
            // Each Reminder is built from the cursor's current row; the type check uses Type
            // equality.
            Reminder reminder = new Reminder(c);
            if (mType == null) {
                result.add(new Reminder(c));
            } else {
                if (reminder.getType().equals(mType)) {
                    result.add(new Reminder(c));
                }
            }
        }
        c.close();
        db.close();
        return result;
    }

    private void updateReminderAdapter() {
        // Sorts the shared list in place by Reminder's own ordering, then redraws the adapter that
        // holds it.
        Collections.sort(mReminders);
        mReminderAdapter.notifyDataSetChanged();
    }

    private void updateEmptyDataLayout() {
        ImageView image = (ImageView) mEmptyDataLayout.findViewById(R.id.image);
        TextView title = (TextView) mEmptyDataLayout.findViewById(R.id.title);
        // An empty list shows the illustration; if the type name matches neither blood pressure
        // nor blood glucose, the layout keeps its default image and text.
        if (mReminders.size() == 0) {
            mEmptyDataLayout.setVisibility(View.VISIBLE);
            if (mType == null) {
                image.setImageResource(R.drawable.illustration_reminder_empty);
                title.setText(getString(R.string.start_add_reminder));
            } else {
                // Chooses the art by comparing the type's name with localized strings, so it
                // depends on the type names using the same language.
                if (mType.getName().equals(getString(R.string.blood_pressure))) {
                    image.setImageResource(R.drawable.illustration_bp_reminder_empty);
                    title.setText(getString(R.string.start_add_blood_pressure_reminder));
                } else if (mType.getName().equals(getString(R.string.blood_glucose))) {
                    image.setImageResource(R.drawable.illustration_bg_reminder_empty);
                    title.setText(getString(R.string.start_add_blood_glucose_reminder));
                }
            }
        } else {
            // INVISIBLE hides the layout but keeps its space in the layout.
            mEmptyDataLayout.setVisibility(View.INVISIBLE);
        }
    }
}
