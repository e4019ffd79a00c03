/*
 * Feeds a grid one tile per entry of the images array. Each tile shows the image resource and the
 * text found at the same index of the two arrays, which are kept as passed. Recycled tile views
 * are reused and refilled.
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

/**
 * The Tools grid's tiles: the icon and label at the same index of the two arrays.
 */
public class ToolsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private int[] mImages;
    private String[] mTexts;

    public ToolsAdapter(Context context, int[] images, String[] texts) {
        mLayoutInflater = LayoutInflater.from(context);
        mImages = images;
        mTexts = texts;
    }

    @Override
    public int getCount() {
        // The count comes from the images alone, so the texts array must be at least as long.
        return mImages.length;
    }

    @Override
    public Object getItem(int position) {
        return mTexts[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change if the arrays are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled view. Both the icon and the label are set on
            // every call, so a reused tile never shows its last contents.
            convertView = mLayoutInflater.inflate(R.layout.gridview_tool_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(mImages[position]);
        ((TextView) convertView.findViewById(R.id.title)).setText(mTexts[position]);
        return convertView;
    }
}
