/*
 * Lists library categories in a RecyclerView, each row showing the category's image, loaded with
 * Picasso, and its name. The first row uses a must-read layout, and later rows alternate between
 * right-image and left-image layouts. getItemViewType chooses the type and onCreateViewHolder
 * inflates the matching layout. setCategories replaces the list and redraws every row.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LibraryByCategoryAdapter extends RecyclerView.Adapter<LibraryByCategoryAdapter.SimpleViewHolder> {
    /**
     * These view type codes pass from getItemViewType to onCreateViewHolder. They are distinct and
     * non-zero, so none clashes with RecyclerView's default type 0.
     */
    private final int MUST_READ = 1;
    private final int RIGHT_IMAGE = 2;
    private final int LEFT_IMAGE = 3;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private ArrayList<Category> mCategories;

    public LibraryByCategoryAdapter(Context context, ArrayList<Category> categories) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCategories = categories;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return MUST_READ;
        } else {
            // Odd positions get the left-image layout and even ones the right-image layout, so
            // position 1 is LEFT_IMAGE, position 2 is RIGHT_IMAGE, and so on.
            int index = position % 2;

            switch (index) {
                case 0:
                    return RIGHT_IMAGE;

                case 1:
                    return LEFT_IMAGE;

                default:
                    return super.getItemViewType(position);
            }
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Each of the three layouts must define views with the ids image and text, which
        // SimpleViewHolder looks up.
        switch (viewType) {
            case MUST_READ:
                view = mLayoutInflater.inflate(R.layout.recyclerview_library_by_category_must_read_right_image_item, parent, false);
                break;
            case RIGHT_IMAGE:
                view = mLayoutInflater.inflate(R.layout.recyclerview_library_by_category_right_image_item, parent, false);
                break;
            case LEFT_IMAGE:
                view = mLayoutInflater.inflate(R.layout.recyclerview_library_by_category_left_image_item, parent, false);
                break;
        }

        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // Positions index the category list directly, so the must-read row is category 0 rather
        // than an extra row.
        Category category = mCategories.get(position);

        // With an empty image URL nothing is loaded, and a recycled holder drops the previous
        // category's image and any load of it still on its way.
        if (!category.getImage().isEmpty()) {
            Picasso.with(mContext)
                    .load(category.getImage())
                    .into(holder.mImageView);
        } else {
            Picasso.with(mContext).cancelRequest(holder.mImageView);
            holder.mImageView.setImageDrawable(null);
        }

        holder.mTextView.setText(category.getName());
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    /**
     * The new list is held by reference, and every row is rebound from it after the refresh.
     */
    public void setCategories(ArrayList<Category> categories) {
        mCategories = categories;
        notifyDataSetChanged();
    }

    /**
     * The holder finds its two views once, when it is created, so binding only has to set their
     * content.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TextView mTextView;

        public SimpleViewHolder(View view) {
            super(view);

            mImageView = (ImageView) view.findViewById(R.id.image);
            mTextView = (TextView) view.findViewById(R.id.text);
        }
    }
}
