/*
 * Shows the web service's article categories in a vertical list and opens ArticleListActivity for
 * the tapped one. onCreateView builds the list over an empty mCategories and starts getCategories.
 * Its callback parses the JSON array on OkHttp's thread, then swaps mCategories and the adapter's
 * data together on the UI thread. The click handler reads mCategories, so its positions follow the
 * list the adapter shows.
 */
package com.dalterel.ha.obstetric.controllers.main.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Category;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;
import com.dalterel.ha.obstetric.utils.RecyclerClickListener;
import com.dalterel.ha.obstetric.views.adapters.LibraryByCategoryAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The Library's "by category" tab: the web service's categories, the must-read one first; a tap
 * lists the category's articles.
 */
public class MainLibraryByCategoryFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private LibraryByCategoryAdapter mAdapter;
    /**
     * Empty until the service answers; the callback replaces it rather than filling it.
     */
    private ArrayList<Category> mCategories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_library_list, container, false);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new LibraryByCategoryAdapter(getContext(), mCategories);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerClickListener(getContext(), new RecyclerClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Category category = mCategories.get(position);
                Intent intent = new Intent(getActivity(), ArticleListActivity.class);
                // category_id with the category's name as the title; ArticleListActivity uses
                // category_id only when neither keyword nor week_id is present.
                intent.putExtra("category_id", category.getId());
                intent.putExtra("title", category.getName());
                startActivity(intent);
            }
        }));

        // Runs on every view creation, so a rebuilt tab asks the service again.
        getCategories();
        return v;
    }

    private void getCategories() {
        try {
            NetWorkWorker.getInstance().getCategories(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure the list stays as it was, which is empty on the first load.
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ArrayList<Category> categories = new ArrayList<>();
                    try {
                        // A JSON error keeps the categories parsed before it and still updates the
                        // list.
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            categories.add(new Category(jsonArray.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The answer may come after the user has left the section.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Field and adapter change together on the UI thread, so a tap looks
                            // up the category of the row it hit.
                            mCategories = categories;
                            mAdapter.setCategories(categories);
                        }
                    });
                }
            }, MyApplication.getInstance().getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
