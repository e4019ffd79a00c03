/*
 * Shows a fixed list of week groups built from two resource arrays, each row an image and a label,
 * and opens ArticleListActivity for the tapped group. The arrays are read once in onCreate, so
 * they outlive view recreation, and the adapter gets both. Nothing is fetched here.
 */
package com.dalterel.ha.obstetric.controllers.main.library;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.utils.RecyclerClickListener;
import com.dalterel.ha.obstetric.views.adapters.LibraryByWeekAdapter;

/**
 * The Library's "by week" tab: the week groups of the resources (library_week_images and
 * library_week_groups, one row each); a tap lists the group's articles. The group at position i
 * has the id i + 1, which the web service takes as weeks 4(i + 1) - 3 to 4(i + 1).
 */
public class MainLibraryByWeekFragment extends Fragment {

    private int[] mImages;
    private String[] mTexts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTexts = getResources().getStringArray(R.array.library_week_groups);
        TypedArray images = getResources().obtainTypedArray(R.array.library_week_images);
        mImages = new int[images.length()];
        for (int i = 0; i < mImages.length; i++) {
            // An entry that is not a drawable reference gets the placeholder image instead.
            mImages[i] = images.getResourceId(i, R.drawable.placeholder);
        }
        // A TypedArray must be recycled once it has been read.
        images.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_library_list, container, false);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new LibraryByWeekAdapter(getContext(), mImages, mTexts));
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getContext(), new RecyclerClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ArticleListActivity.class);
                // The cast binds to position, so the sum and the extra are longs that getLongExtra
                // reads back; position 0 sends 1 and position 2 sends 3.
                intent.putExtra("week_id", (long) position + 1);
                // The group's label becomes the list's title.
                intent.putExtra("title", mTexts[position]);
                startActivity(intent);
            }
        }));
        return v;
    }
}
