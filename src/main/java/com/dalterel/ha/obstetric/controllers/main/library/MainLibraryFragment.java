package com.dalterel.ha.obstetric.controllers.main.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.views.adapters.LibraryPageAdapter;

/**
 * The Library section: the tabs "by category" and "by week" (LibraryPageAdapter), and a search
 * action in the toolbar whose keyword lists the matching articles.
 */
public class MainLibraryFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search action sits in MainActivity's toolbar while this section shows.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_library, container, false);

        ViewPager viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        // The tabs' fragments belong to this fragment, so they go when the section changes.
        viewPager.setAdapter(new LibraryPageAdapter(getContext(), getChildFragmentManager()));
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_library, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_articles));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(getActivity(), ArticleListActivity.class);
                intent.putExtra("keyword", query);
                intent.putExtra("title", query);
                startActivity(intent);
                searchItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
}
