/*
 * Lists one hospital's details as ListView rows: the name, the address, one row per phone, then a
 * website row and a fax row only when those strings are non-empty. getCount totals these rows, and
 * getView maps a position back to the field it shows: phones first, then website, then fax. Each
 * call inflates a new row from the layout for its position instead of reusing convertView, so rows
 * of the two layouts never get mixed. updateHospital swaps the hospital and makes the list redraw.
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
import com.dalterel.ha.obstetric.models.classes.Hospital;
import com.dalterel.ha.obstetric.models.classes.Unit;

/**
 * Adapter for the detail of a hospital.
 */
public class HospitalDetailAdapter extends BaseAdapter {
    /**
     * Context.
     */
    private Context mContext;
    /**
     * To inflate a layout.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * A hospital.
     */
    private Hospital mHospital;

    /**
     * Set context, layout inflater and hospital.
     *
     * @param context  context
     * @param hospital a hospital
     */
    public HospitalDetailAdapter(Context context, Hospital hospital) {
        super();
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mHospital = hospital;
    }

    @Override
    public int getCount() {
        // The name and address rows are always present.
        int count = 2;

        // Each phone adds a row; getPhones is expected to return a list, since size is called on
        // it.
        count += mHospital.getPhones().size();

        // Empty strings add no row: 2 phones, a website and no fax give 2 + 2 + 1 + 0 = 5 rows.
        count += mHospital.getWebsiteUrl().isEmpty() ? 0 : 1;

        count += mHospital.getFax().isEmpty() ? 0 : 1;

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so no hospital data is reached through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only one of these holders gets its views filled, chosen by position; neither is stored
        // as a tag.
        NameViewHolder nameHolder = new NameViewHolder();
        DetailViewHolder detailHolder = new DetailViewHolder();

        // Row 0 uses the name layout and every other row uses the detail layout. The switch below
        // must use nameHolder only for position 0 and detailHolder otherwise.
        if (position == 0) {
            convertView = mLayoutInflater.inflate(R.layout.listview_hospital_name_item, parent, false);

            nameHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
            nameHolder.mImageView = (ImageView) convertView.findViewById(R.id.image_view);
        } else {
            convertView = mLayoutInflater.inflate(R.layout.listview_hospital_detail_item, parent, false);

            detailHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
            detailHolder.mDetailTextView = (TextView) convertView.findViewById(R.id.detail);
            detailHolder.mImageView = (ImageView) convertView.findViewById(R.id.image_view);
        }

        switch (position) {
            case 0: {
                nameHolder.mTitleTextView.setText(mHospital.getName());

                if (mHospital.getIsSelected()) {
                    nameHolder.mImageView.setImageResource(R.drawable.icon_myhospital_selected);
                } else {
                    nameHolder.mImageView.setImageResource(R.drawable.icon_myhospital_unselect);
                }
                break;
            }
            case 1: {
                detailHolder.mTitleTextView.setText(mContext.getString(R.string.address));
                detailHolder.mDetailTextView.setText(mHospital.getAddress());
                detailHolder.mImageView.setImageResource(R.drawable.icon_address);
                break;
            }
            default: {
                // offset counts the rows after the address: position 2 is offset 0.
                int offset = position - 2;

                // i is negative inside the phone rows and 0 or more past them. With 2 phones,
                // position 3 gives offset 1 and i = -1, while position 4 gives i = 0.
                int i = offset - mHospital.getPhones().size();

                // Without a website row, the row after the phones is the fax
                if (i >= 0 && mHospital.getWebsiteUrl().isEmpty()) {
                    i++;
                }

                // After the website adjustment, an i of 0 is the website and 1 is the fax;
                // negative values are phones.
                switch (i) {
                    case 0: {
                        detailHolder.mTitleTextView.setText(mContext.getString(R.string.website));
                        detailHolder.mDetailTextView.setText(mHospital.getWebsiteUrl());
                        detailHolder.mImageView.setImageResource(R.drawable.icon_link);
                        break;
                    }

                    case 1: {
                        detailHolder.mTitleTextView.setText(mContext.getString(R.string.fax));
                        detailHolder.mDetailTextView.setText(mHospital.getFax());
                        // The fax row has no icon, so the image view is cleared.
                        detailHolder.mImageView.setImageDrawable(null);
                        break;
                    }

                    default: {
                        // Adding the phone count back makes j equal to offset: position 3 with 2
                        // phones gives j = 1, the second phone.
                        int j = i + mHospital.getPhones().size();

                        Unit phone = mHospital.getPhones().get(j);
                        detailHolder.mTitleTextView.setText(phone.getName());
                        detailHolder.mDetailTextView.setText(phone.getInfo());
                        detailHolder.mImageView.setImageResource(R.drawable.icon_phone);
                        break;
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Update hospital and notify data set changed.
     *
     * @param hospital a hospital
     */
    public void updateHospital(Hospital hospital) {
        // The row count is recomputed from the new hospital on the redraw that follows.
        this.mHospital = hospital;
        notifyDataSetChanged();
    }

    /**
     * Title view holder.
     */
    private class NameViewHolder {
        /**
         * Title text view.
         */
        private TextView mTitleTextView;
        /**
         * Image view.
         */
        private ImageView mImageView;
    }

    /**
     * Detail view holder.
     */
    private class DetailViewHolder {
        /**
         * Title text view.
         */
        private TextView mTitleTextView;
        /**
         * Detail text view.
         */
        private TextView mDetailTextView;
        /**
         * Image view.
         */
        private ImageView mImageView;
    }

}
