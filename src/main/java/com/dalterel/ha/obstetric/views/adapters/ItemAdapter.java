/*
 * Binds checklist items to list rows. Each row view is inflated once and then reused, and its
 * title and check icon are refilled from the item at that position every time the row is shown.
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
import com.dalterel.ha.obstetric.models.classes.Item;

import java.util.ArrayList;

/**
 * Checklist rows: the item's name with a mark that tells checked from unchecked.
 */
public class ItemAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Item> mItems;

    public ItemAdapter(Context context, ArrayList<Item> items) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, not copied, so later changes to the caller's list change
        // what the adapter reports.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each item's own id, not from its position.
        return mItems.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is used again as it is, without inflating a new one.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_checklist_item, parent, false);
        }
        // The text and the icon are both set every time, because a reused view still shows the
        // values of its previous item.
        Item item = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getName());
        ((ImageView) convertView.findViewById(R.id.check)).setImageResource(item.getIsChecked() ? R.drawable.icon_checked : R.drawable.icon_unchecked);
        return convertView;
    }
}
