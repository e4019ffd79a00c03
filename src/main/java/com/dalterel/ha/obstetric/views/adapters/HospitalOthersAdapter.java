/*
 * Backs a list of a hospital's other entries: a delivery row comes first when the hospital has
 * delivery photos, then one row for each introduce unit, showing its name. The row count and the
 * mapping from position to item both depend on whether the delivery photos are empty.
 * updateHospital swaps in a new hospital and redraws the list.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Hospital;
import com.dalterel.ha.obstetric.models.classes.Unit;

public class HospitalOthersAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private Hospital mHospital;

    public HospitalOthersAdapter(Context context, Hospital hospital) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHospital = hospital;
    }

    @Override
    public int getCount() {
        // For example, three introduces plus at least one delivery photo give 4 rows, while the
        // same hospital with no delivery photos gives 3.
        return mHospital.getIntroduces().size() + (mHospital.getDeliveryPhotos().isEmpty() ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        // Rows are never looked up through getItem or getItemId, because getView reads the
        // hospital directly, so these just return null and 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is passed in. A recycled view carries its
        // ViewHolder in its tag, so the title lookup runs once per inflated row.
        if (view == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.listview_hospital_others_item, parent, false);
            holder.mTitleTextView = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Unit introduce;

        // When delivery photos exist, the first row is the delivery entry and introduces shift down by one
        if (mHospital.getDeliveryPhotos().isEmpty()) {
            introduce = mHospital.getIntroduces().get(position);
            holder.mTitleTextView.setText(introduce.getName());
        } else {
            if (position != 0) {
                // With photos present, position 2 maps to introduce index 1, because row 0 is the
                // delivery entry.
                introduce = mHospital.getIntroduces().get(position - 1);
                holder.mTitleTextView.setText(introduce.getName());
            } else {
                holder.mTitleTextView.setText(mHospital.getDeliveryName());
            }
        }

        return view;
    }

    public void updateHospital(Hospital hospital) {
        // After the refresh, getCount and getView both read the new hospital, so the delivery row
        // appears or disappears along with its photos.
        mHospital = hospital;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView mTitleTextView;
    }
}
