package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Hospital;

import java.util.ArrayList;

/**
 * Adapter for list of hospitals.
 */
public class HospitalAdapter extends BaseAdapter {
    /**
     * Context.
     */
    private Context mContext;
    /**
     * To inflate a layout.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * List of hospitals.
     */
    private ArrayList<Hospital> mHospitals;

    /**
     * Set context, layout inflater and hospitals.
     *
     * @param context   context
     * @param hospitals hospitals
     */
    public HospitalAdapter(Context context, ArrayList<Hospital> hospitals) {
        super();
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mHospitals = hospitals;
    }

    @Override
    public int getCount() {
        // Requires a non-null list; an empty list shows no rows.
        return mHospitals.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed, so callers must look up mHospitals by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_hospital_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mAddressTextView = (TextView) convertView.findViewById(R.id.address);
            viewHolder.mPhoneTextView = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.hospital_image);

            // Stores the holder on the row so a recycled row skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Hospital hospital = mHospitals.get(position);
        viewHolder.mNameTextView.setText(hospital.getName());
        viewHolder.mAddressTextView.setText(hospital.getAddress());

        // Only the first entry of getPhones is shown. A recycled row is cleared
        // for a hospital without phones, so it shows no other hospital's number.
        if (hospital.getPhones().size() > 0) {
            viewHolder.mPhoneTextView.setText(hospital.getPhones().get(0).getInfo());
        } else {
            viewHolder.mPhoneTextView.setText("");
        }

        // Rows are recycled, so the unselected branch clears the image instead of leaving a
        // previous row's icon.
        if (hospital.getIsSelected()) {
            viewHolder.mImageView.setImageResource(R.drawable.icon_myhospital_selected);
        } else {
            viewHolder.mImageView.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Update hospitals and notify data set changed.
     *
     * @param hospitals hospitals
     */
    public void updateHospitals(ArrayList<Hospital> hospitals) {
        // The list is kept by reference, not copied, and every visible row is redrawn.
        this.mHospitals = hospitals;
        notifyDataSetChanged();
    }

    /**
     * View holder.
     */
    private class ViewHolder {
        /**
         * Name text view.
         */
        private TextView mNameTextView;
        /**
         * Address text view.
         */
        private TextView mAddressTextView;
        /**
         * Phone text view.
         */
        private TextView mPhoneTextView;
        /**
         * Image view.
         */
        private ImageView mImageView;
    }
}
