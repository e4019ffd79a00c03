/*
 * Supplies the two library tabs, with page 0 showing categories and page 1 showing weeks, each
 * under a localized title. As a FragmentStatePagerAdapter, it gets each fragment from getItem when
 * the pager needs one.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.library.MainLibraryByCategoryFragment;
import com.dalterel.ha.obstetric.controllers.main.library.MainLibraryByWeekFragment;

public class LibraryPageAdapter extends FragmentStatePagerAdapter {
    private Context mContext;

    public LibraryPageAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.by_category);

            case 1:
                return mContext.getString(R.string.by_week);

            default:
                return super.getPageTitle(position);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Each call returns a new fragment. The pager calls this only for a page that has no
        // fragment yet, and puts any saved state for that page into the new fragment.
        switch (position) {
            case 0:
                return new MainLibraryByCategoryFragment();

            case 1:
                return new MainLibraryByWeekFragment();

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Fixed at 2 to match the cases that getItem and getPageTitle handle.
        return 2;
    }
}
