package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Unit;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

/**
 * Pager of a hospital's photos, or of its delivery ward's, shown as plain ImageViews, using the
 * same 768x1280 downscaling as the hospital photo pager.
 */
public class PhotoAdapter extends PagerAdapter {
    private Context context;

    private ArrayList<Unit> mPhotos;

    private Transformation transformation;

    public PhotoAdapter(Context context, ArrayList<Unit> photos) {
        this.context = context;
        mPhotos = photos;
        transformation = new Transformation() {
            private int maxWidth = 768;
            private int maxHeight = 1280;
            @Override
            public Bitmap transform(Bitmap source) {
                if (source.getHeight() > maxHeight || source.getWidth() > maxWidth) {
                    int convertedWidth = 0;
                    int convertedHeight = 0;
                    Bitmap result = null;

                    // An image wider than the limits' 768:1280 shape is fitted to the width limit
                    // and any other image to the height limit, so neither side ends past its
                    // limit; for example, 1536x1024 becomes 768x512.
                    if (source.getWidth() * maxHeight > source.getHeight() * maxWidth) {
                        convertedWidth = maxWidth;
                        convertedHeight = (int) (convertedWidth * ((double) source.getHeight() / (double) source.getWidth()));
                    } else {
                        convertedHeight = maxHeight;
                        convertedWidth = (int) (convertedHeight * ((double) source.getWidth() / (double) source.getHeight()));
                    }
                    result = Bitmap.createScaledBitmap(source, convertedWidth, convertedHeight, false);

                    // The source is recycled only when a new bitmap replaces it, because Picasso
                    // requires that and recycling a returned source would break it.
                    if (result != source) {
                        source.recycle();
                    }
                    return result;
                } else {
                    return source;
                }
            }

            @Override
            public String key() {
                // Becomes "768x1280" and is part of Picasso's cache key.
                return maxWidth + "x" + maxHeight;
            }
        };
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Unit photo = mPhotos.get(position);
        String imageUrl = photo.getInfo();
        final ImageView imageView = new ImageView(context);

        // An empty URL leaves that page as a blank ImageView.
        if (!imageUrl.isEmpty()) {
            Picasso.with(context).load(imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .transform(transformation)
                    .into(imageView);
        }

        // The ImageView itself is the page key, which matches isViewFromObject.
        container.addView(imageView, 0);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages that already exist are made again from the new list (getItemPosition), not kept with
     * their old photos.
     */
    public void updatePhotos(ArrayList<Unit> photos) {
        mPhotos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
