/*
 * Pages through a hospital's photo units, loading each unit's info string as an image URL with
 * Picasso and scaling it down to fit 768x1280. Once an image loads, a PhotoViewAttacher makes it
 * zoomable. A tap then toggles the hosting HospitalPhotoActivity's action bar and caption layout
 * together, and any zoom hides both. Each page's view serves as its own pager key: it is added in
 * instantiateItem and removed in destroyItem. The transformation is built once in the constructor
 * and shared by all loads.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.tools.information.HospitalPhotoActivity;
import com.dalterel.ha.obstetric.models.classes.Unit;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class HospitalPhotoAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    private ArrayList<Unit> mPhotos;

    /**
     * Holds the attacher made by the most recent successful load; each later success overwrites
     * it.
     */
    private PhotoViewAttacher mAttacher;
    private Transformation transformation;

    /**
     * The context is used to get the inflater, and the tap and zoom listeners also cast it to
     * HospitalPhotoActivity, so the adapter must be built with that activity.
     */
    public HospitalPhotoAdapter(Context context, ArrayList<Unit> photos) {
        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPhotos = photos;
        // Shrinks any bitmap wider than 768 or taller than 1280, keeping its aspect ratio;
        // smaller bitmaps are returned unchanged.
        transformation = new Transformation() {
            private int maxWidth = 768;
            private int maxHeight = 1280;
            @Override
            public Bitmap transform(Bitmap source) {
                // A bitmap needs to exceed only one limit to be scaled. For example, 700x1400 is
                // within the width limit but over the height limit, so it becomes 640x1280.
                if (source.getHeight() > maxHeight || source.getWidth() > maxWidth) {
                    int convertedWidth = 0;
                    int convertedHeight = 0;
                    Bitmap result = null;

                    // Images wider than the limits' 768:1280 shape, square included, are fitted
                    // to the width limit and all others to the height limit, so both sides end
                    // within their limits. For example, 2000x1000 becomes 768x384 and 1000x2000
                    // becomes 640x1280.
                    if (source.getWidth() * maxHeight > source.getHeight() * maxWidth) {
                        convertedWidth = maxWidth;
                        // The cast truncates, so fractional sizes round down: 1000x333 gives 768
                        // times 0.333, which is 255.744, so the height becomes 255.
                        convertedHeight = (int) (convertedWidth * ((double) source.getHeight() / (double) source.getWidth()));
                    } else {
                        convertedHeight = maxHeight;
                        convertedWidth = (int) (convertedHeight * ((double) source.getWidth() / (double) source.getHeight()));
                    }
                    // The false flag scales without bilinear filtering.
                    result = Bitmap.createScaledBitmap(source, convertedWidth, convertedHeight, false);

                    // Picasso's transformation contract requires the source to be recycled when a
                    // new bitmap is returned. createScaledBitmap can hand back the source itself,
                    // and in that case it must stay alive.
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
                // Picasso adds this key to its cache key, so results from this transformation are
                // cached apart from untransformed loads of the same URL.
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
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same instance.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated without being attached here; it is added to the container further
        // down, at index 0.
        View holder = layoutInflater.inflate(R.layout.view_hospital_photo_item, container, false);

        // Here a unit's info holds the photo URL. An empty string skips loading and leaves the
        // page without an image.
        Unit photo = mPhotos.get(position);
        String imageUrl = photo.getInfo();

        final ImageView imageView = (ImageView) holder.findViewById(R.id.photo);
        if (!imageUrl.isEmpty()) {
            Picasso.with(context).load(imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .transform(transformation)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The attacher is created only after the bitmap is in place, so zoom
                            // and tap handling exist only on pages whose image loaded.
                            mAttacher = new PhotoViewAttacher(imageView);
                            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                @Override
                                public void onViewTap(View view, float x, float y) {
                                    // The toggle follows the action bar's current visibility and
                                    // keeps the caption layout in step with it.
                                    ActionBar actionBar = ((HospitalPhotoActivity) context).getSupportActionBar();

                                    if (actionBar.isShowing()) {
                                        actionBar.hide();
                                        ((HospitalPhotoActivity) context).hideCaptionLayout();
                                    } else {
                                        actionBar.show();
                                        ((HospitalPhotoActivity) context).showCaptionLayout();
                                    }
                                }
                            });
                            // Any change of scale hides both the action bar and the caption,
                            // leaving the zoomed image unobstructed.
                            mAttacher.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                                @Override
                                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                                    ((HospitalPhotoActivity) context).getSupportActionBar().hide();
                                    ((HospitalPhotoActivity) context).hideCaptionLayout();
                                }
                            });
                        }

                        // A failed load creates no attacher, so that page gets neither zoom nor
                        // the tap toggle.
                        @Override
                        public void onError() {

                        }
                    });
        }

        // This same view is returned as the key that isViewFromObject matches and destroyItem
        // removes.
        container.addView(holder, 0);

        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
