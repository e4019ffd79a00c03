/*
 * Fills one section of the profile screen, chosen by the section number given at construction.
 * Section 0 has a profile photo row and a user name row. Section 1 starts with a status row; when
 * the status equals the baby_borned string it then shows birthday, baby gender, baby weight and
 * hospital, and otherwise due date and hospital. getCount and getView branch on the same section
 * and status, so the rows they describe stay matched. Each update method replaces one value and
 * redraws, and updateProfilePhoto also clears Picasso's cache and posts an event.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.events.UpdateProfilePhotoEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ProfileAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Only sections 0 and 1 produce rows; any other value gives a count of 0.
     */
    private int mSection;

    private String mUserName;
    private String mStatus;
    /**
     * The due date is shown only before the birth, and the birthday only after it.
     */
    private Calendar mDueDate;
    private String mMyHospital;
    private Calendar mBirthday;
    private String mGender;
    /**
     * The weight is kept boxed, but formatWeight takes a float, so the value is unboxed when the
     * weight row is drawn.
     */
    private Float mWeight;

    public ProfileAdapter(Context context, int section, String userName, String status, Calendar dueDate, String myHospital, Calendar birthday, String gender, Float weight) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSection = section;
        mUserName = userName;
        mStatus = status;
        mDueDate = dueDate;
        mMyHospital = myHospital;
        mBirthday = birthday;
        mGender = gender;
        mWeight = weight;
    }

    @Override
    public int getCount() {
        switch (mSection) {
            case 0:
                return 2;

            case 1:
                // The status decides the row set: 5 rows after the birth and 3 before it. A status
                // change through updateStatus switches between the two on the next redraw.
                if (mStatus.equals(mContext.getString(R.string.baby_borned))) {
                    return 5;
                } else {
                    return 3;
                }

            default:
                return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Both holders are created on each call, but only one is filled, depending on the section
        // and position.
        ViewHolder holder = new ViewHolder();
        ImageViewHolder imageViewHolder = new ImageViewHolder();

        // A new row is inflated on every call and the incoming view is not reused, so a row never
        // carries a layout from another position.
        switch (mSection) {
            case 0:
                switch (position) {
                    case 0:
                        // Only the photo row uses the image layout; every other row shares the
                        // title-and-detail layout.
                        view = mLayoutInflater.inflate(R.layout.listview_left_title_right_image, parent, false);
                        imageViewHolder.mTitleTextView = (TextView) view.findViewById(R.id.title);
                        imageViewHolder.mImageView = (ImageView) view.findViewById(R.id.profile_photo);
                        break;

                    case 1:
                        view = mLayoutInflater.inflate(R.layout.listview_left_title_right_detail_item, parent, false);
                        holder.mTitleTextView = (TextView) view.findViewById(R.id.title);
                        holder.mDetailTextView = (TextView) view.findViewById(R.id.detail);
                        break;
                }
                break;

            case 1:
                view = mLayoutInflater.inflate(R.layout.listview_left_title_right_detail_item, parent, false);
                holder.mTitleTextView = (TextView) view.findViewById(R.id.title);
                holder.mDetailTextView = (TextView) view.findViewById(R.id.detail);
                break;
        }

        switch (mSection) {
            case 0:
                switch (position) {
                    case 0:
                        imageViewHolder.mTitleTextView.setText(mContext.getString(R.string.profile));
                        ContextWrapper cw = new ContextWrapper(mContext);
                        // getDir opens the app-private images directory where the profile picture
                        // file sits, creating it if needed.
                        File directory = cw.getDir("images", Context.MODE_PRIVATE);

                        try {
                            // The file name comes from MyApplication with .jpg appended, and the
                            // small default picture shows as the placeholder while the file loads.
                            File f = new File(directory + File.separator + MyApplication.getProfilePictureName() + ".jpg");
                            Picasso.with(mContext).load(f).placeholder(R.drawable.default_profile_pic_small).into(imageViewHolder.mImageView);
                        } catch (Exception e) {
                            // On an exception the stack trace is printed, and the row keeps its
                            // title without starting an image load.
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        holder.mTitleTextView.setText(mContext.getString(R.string.user_name));
                        holder.mDetailTextView.setText(mUserName);
                        break;
                }
                break;

            case 1:
                // Positions shift with the status: position 1 is the birthday after the birth but
                // the due date before it, and the hospital row moves from position 2 to position
                // 4.
                if (mStatus.equals(mContext.getString(R.string.baby_borned))) {
                    switch (position) {
                        case 0:
                            holder.mTitleTextView.setText(mContext.getString(R.string.status));
                            holder.mDetailTextView.setText(mStatus);
                            break;

                        case 1:
                            holder.mTitleTextView.setText(mContext.getString(R.string.birthday));
                            holder.mDetailTextView.setText(formatBirthday(mBirthday));
                            break;

                        case 2:
                            holder.mTitleTextView.setText(mContext.getString(R.string.baby_gender));
                            holder.mDetailTextView.setText(mGender);
                            break;

                        case 3:
                            holder.mTitleTextView.setText(mContext.getString(R.string.baby_weight));
                            holder.mDetailTextView.setText(formatWeight(mWeight));
                            break;

                        case 4:
                            holder.mTitleTextView.setText(mContext.getString(R.string.my_hospital));
                            holder.mDetailTextView.setText(mMyHospital);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            holder.mTitleTextView.setText(mContext.getString(R.string.status));
                            holder.mDetailTextView.setText(mStatus);
                            break;

                        case 1:
                            holder.mTitleTextView.setText(mContext.getString(R.string.due_date));
                            holder.mDetailTextView.setText(formatDueDate(mDueDate));
                            break;

                        case 2:
                            holder.mTitleTextView.setText(mContext.getString(R.string.my_hospital));
                            holder.mDetailTextView.setText(mMyHospital);
                            break;
                    }
                }
                break;
        }

        return view;
    }

    private String formatDueDate(Calendar dueDate) {
        // Uses the medium date style in the device locale, with no time.
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

        return formatter.format(dueDate.getTime());
    }

    private String formatBirthday(Calendar birthday) {
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        // Adds the hour and minute in 24-hour form, so a birth at 2:05 pm shows its date followed
        // by 14:05.
        DateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return dateFormatter.format(birthday.getTime()) + " " + timeFormatter.format(birthday.getTime());
    }

    // Shows the weight in kilograms followed by the equivalent in pounds
    private String formatWeight(float weight) {
        // Pounds come from dividing by 0.4536 kilograms per pound, so a weight of 3.4 shows as
        // 3.40 kg (7.50 lb), using the kg and lb labels from resources. The decimal separator
        // follows the default locale.
        return String.format("%.2f %s (%.2f %s)", weight, mContext.getString(R.string.kg), weight / 0.4536f, mContext.getString(R.string.lb));
    }

    public void updateProfilePhoto() {
        // Clearing Picasso's cache makes the redraw below read the picture file again instead of a
        // cached bitmap.
        PicassoTools.clearCache(Picasso.with(mContext));
        // Other screens that show the profile photo can respond to this event on the default bus.
        EventBus.getDefault().post(new UpdateProfilePhotoEvent());
        notifyDataSetChanged();
    }

    public void updateUserName(String userName) {
        // Each update method replaces one field and redraws; the row count changes only through
        // updateStatus.
        mUserName = userName;
        notifyDataSetChanged();
    }

    public void updateStatus(String status) {
        mStatus = status;
        notifyDataSetChanged();
    }

    public void updateDueDate(Calendar dueDate) {
        mDueDate = dueDate;
        notifyDataSetChanged();
    }

    public void updateMyHospital(String myHospital) {
        mMyHospital = myHospital;
        notifyDataSetChanged();
    }

    public void updateBirthday(Calendar birthday) {
        mBirthday = birthday;
        notifyDataSetChanged();
    }

    public void updateGender(String gender) {
        mGender = gender;
        notifyDataSetChanged();
    }

    public void updateWeight(float weight) {
        mWeight = weight;
        notifyDataSetChanged();
    }

    /**
     * The holder for title-and-detail rows is never stored as a view tag, so it lives only for one
     * getView call.
     */
    private class ViewHolder {
        private TextView mTitleTextView;
        private TextView mDetailTextView;
    }

    /**
     * The holder for the profile photo row, filled only for section 0, position 0.
     */
    private class ImageViewHolder {
        private TextView mTitleTextView;
        private ImageView mImageView;
    }
}
