/*
 * Keeps a hospital bag checklist split into an unchecked list and a checked list, each in its own
 * ListView with a header and a running count. getItems builds both lists from a string array and
 * the set of checked ids saved in the default SharedPreferences. A tap calls updateItem, which
 * moves the item to the other list and refreshes both views, and onPause writes the checked ids
 * back. getItems must run before the adapters are built because they are created over these two
 * lists.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.checklist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Item;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.ItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ChecklistActivity extends AppCompatActivity {
    protected MyApplication myApplication;

    /**
     * Every entry of the string array sits in exactly one of these two lists, and its isChecked
     * flag says which; updateItem keeps both facts true together.
     */
    private ArrayList<Item> mUncheckedItems;
    private ArrayList<Item> mCheckedItems;

    private Toolbar mToolbar;
    private TextView mTotalTextView;
    private ListView mUncheckedListView;
    private ListView mCheckedListView;
    private View mUncheckedHeaderView;
    private View mCheckedHeaderView;
    private ScrollView mScrollView;

    private ItemAdapter mUncheckedAdapter;
    private ItemAdapter mCheckedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist);
        myApplication = (MyApplication) getApplication();

        getItems();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        setTitle(getString(R.string.hospital_bag_checklist));

        mTotalTextView = (TextView) findViewById(R.id.total);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mUncheckedHeaderView = findViewById(R.id.unchecked_list_view_header);
        mCheckedHeaderView = findViewById(R.id.checked_list_view_header);
        mUncheckedListView = (ListView) findViewById(R.id.unchecked_list_view);
        mCheckedListView = (ListView) findViewById(R.id.checked_list_view);

        // Shows unchecked over total: with ten items of which three are ticked, it reads 7/10.
        mTotalTextView.setText(mUncheckedItems.size() + "/" + (mCheckedItems.size() + mUncheckedItems.size()));
        mUncheckedAdapter = new ItemAdapter(getApplicationContext(), mUncheckedItems);
        mCheckedAdapter = new ItemAdapter(getApplicationContext(), mCheckedItems);
        mUncheckedListView.setAdapter(mUncheckedAdapter);
        mCheckedListView.setAdapter(mCheckedAdapter);
        Utilities.setListViewHeight(mUncheckedListView, 0);
        Utilities.setListViewHeight(mCheckedListView, 0);

        mUncheckedHeaderView.setVisibility(mUncheckedAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        mCheckedHeaderView.setVisibility(mCheckedAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        mScrollView.smoothScrollTo(0, 0);

        mUncheckedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the backing list, which relies on the adapter
                // showing mUncheckedItems in list order.
                Item item = mUncheckedItems.get(position);
                updateItem(item);
            }
        });

        mCheckedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = mCheckedItems.get(position);
                updateItem(item);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the language held by MyApplication before anything else
        // uses it, so the title and checklist strings in onCreate are looked up through that
        // wrapped context.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back; super is still called and its result returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    // Saved each time the screen leaves the foreground: a process killed in the background gets no
    // onDestroy, and its ticks would be lost.
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // A fresh set is built from the checked list on every save, so ids that getItems never
        // matched drop out the next time the activity pauses.
        Set<String> set = new HashSet<>();

        for (int i = 0; i < mCheckedItems.size(); i++) {
            set.add(String.valueOf(mCheckedItems.get(i).getId()));
        }
        editor.putStringSet("checklist", set);
        // commit writes synchronously before onPause returns.
        editor.commit();
    }

    private void getItems() {
        // Ids are stored as strings of each item's index in hospital_checklist_values; with no
        // saved set, the default empty set leaves every item unchecked. Walking the array in index
        // order leaves both lists in ascending id order.
        Set<String> checkedIds = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet("checklist", new HashSet<String>());
        mUncheckedItems = new ArrayList<>();
        mCheckedItems = new ArrayList<>();
        String[] values = getResources().getStringArray(R.array.hospital_checklist_values);
        for (int i = 0; i < values.length; i++) {
            if (checkedIds.contains(String.valueOf(i)))
                mCheckedItems.add(new Item(i, values[i], true));
            else
                mUncheckedItems.add(new Item(i, values[i], false));
        }
    }

    private void updateItem(Item item) {
        // The flag is read before the move because it decides the direction, and it is flipped
        // only afterward; for example, an unchecked item goes from mUncheckedItems to
        // mCheckedItems and ends with isChecked true.
        boolean check = item.getIsChecked();
        if (check) {
            mCheckedItems.remove(item);
            mUncheckedItems.add(item);
        }
        else {
            mCheckedItems.add(item);
            mUncheckedItems.remove(item);
        }
        item.setChecked(!check);
        // An item moved into a list is appended at its end, so sorting puts it back into the order
        // Item defines instead of tap order.
        Collections.sort(mUncheckedItems);
        Collections.sort(mCheckedItems);
        // Both adapters are notified because one list shrank and the other grew; header visibility
        // and the count are then recomputed the same way as in onCreate.
        mUncheckedAdapter.notifyDataSetChanged();
        mCheckedAdapter.notifyDataSetChanged();
        Utilities.setListViewHeight(mUncheckedListView, 0);
        Utilities.setListViewHeight(mCheckedListView, 0);
        mUncheckedHeaderView.setVisibility(mUncheckedAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        mCheckedHeaderView.setVisibility(mCheckedAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        mTotalTextView.setText(mUncheckedItems.size() + "/" + (mCheckedItems.size() + mUncheckedItems.size()));
    }

}
