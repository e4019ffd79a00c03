/*
 * Feeds a list one row per Type, and marks the row at mSelectedIndex as checked. The list and the
 * index are given to the constructor. setSelectedIndex moves the mark and redraws every row, so at
 * most one radio button shows as checked. An index outside the list leaves every row unchecked.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Type;

import java.util.ArrayList;

/**
 * The rows of the type chooser: each type's dot, its name and a mark on the selected one.
 */
public class TypeAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Type> mTypes;
    /**
     * A position in mTypes, compared with each row's position when it is drawn, not with a type's
     * id.
     */
    private int mSelectedIndex;

    public TypeAdapter(Context context, ArrayList<Type> types, int selectedIndex) {
        mLayoutInflater = LayoutInflater.from(context);
        mTypes = types;
        mSelectedIndex = selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        // Redraws every row so that the old row loses its check and the new row gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each Type's own id rather than from its position in the list.
        return mTypes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when there is no recycled view. The dot, the name and the
            // checked state are all set on every call, so a reused row can't keep an old tick.
            convertView = mLayoutInflater.inflate(R.layout.listview_type_item, parent, false);
        }
        Type type = mTypes.get(position);
        convertView.findViewById(R.id.dot).setBackgroundResource(type.getDrawable());
        ((TextView) convertView.findViewById(R.id.title)).setText(type.getName());
        ((RadioButton) convertView.findViewById(R.id.radio_button)).setChecked(position == mSelectedIndex);
        return convertView;
    }
}
