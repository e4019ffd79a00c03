/*
 * Binds a list of articles into rows of a ListView for a home screen section. Each row is inflated
 * once, and its child views are kept in a ViewHolder stored as the row's tag, so a recycled
 * convertView skips the findViewById lookups. Binding sets the unread circle, title, content,
 * category image and name, and an optional article image card. Picasso fetches both images from
 * the article's URLs. updateArticles swaps the list and asks the attached list to redraw, which
 * calls getCount and getView again.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Article;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for article section of home page.
 */
public class HomeArticleAdapter extends BaseAdapter {
    /**
     * Context.
     */
    private Context mContext;
    /**
     * To inflate a layout.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * List of articles.
     */
    private ArrayList<Article> mArticles;

    /**
     * Set context, layout inflater and articles.
     *
     * @param context  context
     * @param articles articles
     */
    public HomeArticleAdapter(Context context, ArrayList<Article> articles) {
        super();
        this.mContext = context;
        // The inflater is looked up once here and reused by every row that getView creates.
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mArticles = articles;
    }

    @Override
    public int getCount() {
        // The row count follows whichever list is held now, so it changes after updateArticles.
        return mArticles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so code that asks the adapter for an item gets no
        // article back.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means the list has no row to recycle, so one is inflated and its
        // views are found; otherwise the holder kept as the row's tag is reused.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_home_article_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mCircleView = convertView.findViewById(R.id.circle);
            viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.mContentTextView = (TextView) convertView.findViewById(R.id.content);
            viewHolder.mCategoryImageView = (ImageView) convertView.findViewById(R.id.category_image);
            viewHolder.mCategoryTextView = (TextView) convertView.findViewById(R.id.category);
            viewHolder.mCardView = (CardView) convertView.findViewById(R.id.card_view);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.image_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Article article = mArticles.get(position);

        // Both branches set visibility because a recycled row still carries the previous article's
        // state. INVISIBLE hides the circle but keeps its space, unlike GONE.
        if (article.getIsRead()) {
            viewHolder.mCircleView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mCircleView.setVisibility(View.VISIBLE);
        }

        viewHolder.mTitleTextView.setText(article.getTitle());

        viewHolder.mContentTextView.setText(article.getContent());

        // The category image is only requested when a URL is present. Without one, a recycled
        // row drops the previous article's image and any load of it still on its way.
        if (!article.getCategoryImageUrl().isEmpty()) {
            Picasso.with(mContext)
                    .load(article.getCategoryImageUrl())
                    .into(viewHolder.mCategoryImageView);
        } else {
            Picasso.with(mContext).cancelRequest(viewHolder.mCategoryImageView);
            viewHolder.mCategoryImageView.setImageDrawable(null);
        }

        viewHolder.mCategoryTextView.setText(article.getCategoryName());

        // With no image URL the card is removed with GONE so it takes no space. The else branch
        // shows it again for a recycled row whose card was hidden.
        if (article.getImageUrl().isEmpty()) {
            viewHolder.mCardView.setVisibility(View.GONE);
        } else {
            viewHolder.mCardView.setVisibility(View.VISIBLE);
            if (!article.getImageUrl().isEmpty()) {
                Picasso.with(mContext)
                        .load(article.getImageUrl())
                        .placeholder(R.drawable.placeholder)
                        .into(viewHolder.mImageView);
            }
        }

        return convertView;
    }

    /**
     * Update articles and notify data set changed.
     *
     * @param articles articles
     */
    public void updateArticles(ArrayList<Article> articles) {
        // The list passed in is kept as is, not copied, so the adapter shows whatever that list
        // holds at the next redraw.
        this.mArticles = articles;
        notifyDataSetChanged();
    }

    /**
     * View holder.
     */
    private class ViewHolder {
        /**
         * Circle view.
         */
        private View mCircleView;
        /**
         * Title text view.
         */
        private TextView mTitleTextView;
        /**
         * Content text view.
         */
        private TextView mContentTextView;
        /**
         * Category image view.
         */
        private ImageView mCategoryImageView;
        /**
         * Category text view.
         */
        private TextView mCategoryTextView;
        /**
         * Card view.
         */
        private CardView mCardView;
        /**
         * Image view.
         */
        private ImageView mImageView;
    }
}
