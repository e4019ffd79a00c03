/*
 * Shows a list of about topics fetched from the server, with a blank selectable row and a version
 * row below them, and opens a topic's note when it is tapped. Each onResume asks
 * NetWorkWorker.getAbout for a JSON array in the app language. onResponse parses it off the UI
 * thread, then on the UI thread swaps in parallel title and note lists and a new adapter and hides
 * the progress bar. A tap builds an AboutThisAppNoteFragment from the matching title and note,
 * hides this fragment by its tag and adds the note on the back stack. onHiddenChanged restores the
 * title once the note is popped.
 */
package com.dalterel.ha.obstetric.controllers.sidemenu.about;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutThisAppFragment extends Fragment{

    protected MyApplication myApplication;

    private ListView mListView;
    private ProgressBar mProgressBar;

    /**
     * Adapter rows, one map per title holding only the "title" key.
     */
    private ArrayList<Map<String, Object>> mItems;
    private SimpleAdapter mSimpleAdapter;

    /**
     * Parallel to mNotes: index i of each belongs to the same JSON object and to list row i.
     */
    private ArrayList<String> mTitles;
    private ArrayList<String> mNotes;
    /**
     * Version row, inflated once per view and attached as the second footer on the first response.
     */
    private View mFooterView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.myApplication = (MyApplication)getActivity().getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_this_app, container, false);

        mListView = (ListView) v.findViewById(R.id.list_view);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        // Inflated against the list so it gets list layout params, but not attached; addFooterView
        // does that later.
        mFooterView = inflater.inflate(R.layout.listview_left_title_right_detail_item, mListView, false);

        TextView title_tv = (TextView) mFooterView.findViewById(R.id.title);
        TextView detail_tv = (TextView) mFooterView.findViewById(R.id.detail);
        title_tv.setText(getString(R.string.version));
        try {
            // Reads the version name of this app's own package with no extra flags. If the lookup
            // fails, the stack trace is printed and the detail text keeps its layout value.
            detail_tv.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            detail_tv.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Empty until the first response arrives, so the size check in onItemClick rejects any
        // position before data exists.
        mItems = new ArrayList<>();

        mTitles = new ArrayList<>();
        mNotes = new ArrayList<>();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes mTitles and mNotes directly. This holds because the list has no
                // header views and mItems is built in mTitles order. The blank footer below the
                // titles is selectable too, and has no note.
                if (position >= mTitles.size()) {
                    return;
                }
                Bundle args = new Bundle();
                args.putString("title", mTitles.get(position));
                args.putString("note", mNotes.get(position));

                AboutThisAppNoteFragment aboutThisAppNoteFragment = new AboutThisAppNoteFragment();
                aboutThisAppNoteFragment.setArguments(args);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The four animators are enter, exit, pop-enter and pop-exit, so the pop plays the
                // slide in the other direction.
                transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_out_left, R.animator.slide_in_right);
                // Hiding instead of replacing keeps this fragment and its list alive under the
                // note, so popping only shows it again and triggers onHiddenChanged.
                transaction.hide(getFragmentManager().findFragmentByTag("about_this_app_fragment"));
                transaction.add(R.id.fragment_container, aboutThisAppNoteFragment, "about_this_app_not_fragment");
                // The back-stack entry is what makes the activity switch to the back icon and pop
                // the note on back.
                transaction.addToBackStack(null);
                transaction.commit();
                // Runs the commit at once, so the back stack is updated before the click handler
                // returns.
                getFragmentManager().executePendingTransactions();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(this.getString(R.string.about_this_app));

        try{
            // onFailure does nothing, so on a failed request the progress bar stays visible and
            // the list keeps its previous rows.
            NetWorkWorker.getInstance().getAbout(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Each resume fetches the list again: new lists, so the rows are not added twice.
                    // They are filled here and handed to the fields on the UI thread, where the
                    // shown list and its taps read them.
                    final ArrayList<String> titles = new ArrayList<>();
                    final ArrayList<String> notes = new ArrayList<>();
                    final ArrayList<Map<String, Object>> items = new ArrayList<>();
                    try {
                        // Reads the whole body as one string; the body is expected to be an array
                        // of objects, each with "title" and "note" strings. On a JSONException the
                        // stack trace is printed and parsing stops, keeping only what was read
                        // before the error.
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            titles.add(object.getString("title"));
                            notes.add(object.getString("note"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for(int i = 0; i < titles.size(); ++i) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("title", titles.get(i));
                        items.add(item);
                    }

                    // getActivity() is null once the fragment is detached, and then the parsed
                    // result is dropped.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTitles = titles;
                                mNotes = notes;
                                mItems = items;
                                // Maps each row's "title" value into the R.id.title view of
                                // listview_about_item.
                                mSimpleAdapter = new SimpleAdapter(getActivity(), mItems, R.layout.listview_about_item, new String[]{"title"}, new int[]{R.id.title});
                                // A blank selectable footer is added first, and the version row
                                // goes below it; both once, on the first answer.
                                if (mListView.getFooterViewsCount() == 0) {
                                    // The footers are added before setAdapter, which older
                                    // ListView versions require. The blank row passes true for
                                    // isSelectable and the version row passes false, so only the
                                    // version row does not respond to taps.
                                    mListView.addFooterView(new View(getActivity()), null, true);
                                    mListView.addFooterView(mFooterView, null, false);
                                }
                                mListView.setAdapter(mSimpleAdapter);

                                // The progress bar is hidden only here, after a response has been
                                // parsed and shown.
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, myApplication.getLanguage());
        }catch (Exception e){
            // Catches only exceptions thrown while starting the request; errors inside the
            // callback surface on the network thread.
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // Restores the title when the note fragment is popped and this list is shown again,
            // since onResume does not run on a show.
            getActivity().setTitle(this.getString(R.string.about_this_app));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls the shared NetWorkWorker's cancel on destroy; a response that still arrives after
        // detach is dropped by the getActivity() check in onResponse.
        NetWorkWorker.getInstance().cancel();
    }
}
