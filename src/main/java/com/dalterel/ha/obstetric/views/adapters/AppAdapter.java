/*
 * Backs a ListView of App entries, each row showing an icon loaded by Picasso from the app's URL
 * plus its name and description. Rows are inflated once and their child views cached in a
 * ViewHolder stored as the row's tag, so recycled rows skip the findViewById lookups.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference and read on every getCount and getView call, so it must not be null.
     */
    private ArrayList<App> mApps;

    public AppAdapter(Context context, ArrayList<App> apps) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mApps = apps;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    /**
     * Returns null for every position; rows are built straight from mApps in getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppAdapter.ViewHolder viewHolder;

        // Only a null convertView triggers inflation; a recycled row already carries its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_app_item, parent, false);
            viewHolder = new AppAdapter.ViewHolder();
            viewHolder.mAppIconImageView = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mDescTextView = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppAdapter.ViewHolder) convertView.getTag();
        }

        App app = mApps.get(position);
        // getIconUrl() must not be null. Without a URL a recycled row's load is stopped and the
        // previous app's icon cleared.
        if (!app.getIconUrl().isEmpty()) {
            // Picasso cancels any earlier request bound to the same ImageView before starting this
            // one, so a fast-scrolled row does not end up with another app's icon.
            Picasso.with(mContext)
                    .load(app.getIconUrl())
                    .into(viewHolder.mAppIconImageView);
        } else {
            Picasso.with(mContext).cancelRequest(viewHolder.mAppIconImageView);
            viewHolder.mAppIconImageView.setImageDrawable(null);
        }

        viewHolder.mNameTextView.setText(app.getName());
        viewHolder.mDescTextView.setText(app.getDesc());

        return convertView;
    }

    /**
     * Caches one row's child views; it is created once per inflated row and reused while that row
     * is recycled.
     */
    private class ViewHolder {
        private ImageView mAppIconImageView;
        private TextView mNameTextView;
        private TextView mDescTextView;
    }

}
