/*
 * Shows fixed weekly library items in a RecyclerView, pairing each drawable resource id in the
 * images array with the text at the same index. All rows share one layout. Picasso loads each
 * resource id into the row's image view, and the matching text goes into its text view.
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
import com.squareup.picasso.Picasso;

public class LibraryByWeekAdapter extends RecyclerView.Adapter<LibraryByWeekAdapter.SimpleViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * These are parallel arrays read by position, so images needs at least as many entries as
     * texts.
     */
    private int[] mImages;
    private String[] mTexts;

    public LibraryByWeekAdapter(Context context, int[] images, String[] texts) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImages = images;
        mTexts = texts;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.recyclerview_library_by_week_item, parent, false);

        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        Picasso.with(mContext)
                .load(mImages[position])
                .into(holder.mImageView);

        holder.mTextView.setText(mTexts[position]);
    }

    @Override
    public int getItemCount() {
        // The count comes from texts alone: with 5 texts, positions 0 to 4 read images[0] to
        // images[4].
        return mTexts.length;
    }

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
