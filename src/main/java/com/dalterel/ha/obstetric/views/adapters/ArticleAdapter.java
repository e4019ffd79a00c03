/*
 * Backs a ListView of articles. Each row shows an unread marker, a title and content, and, when
 * the article has an image URL, a card holding that image loaded by Picasso. Rows are inflated
 * once and their child views cached in a ViewHolder kept as the row's tag. updateArticles swaps in
 * a new list and makes the list redraw.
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

public class ArticleAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Read on every getCount and getView call, so it must stay non-null; it is replaced only
     * through updateArticles.
     */
    private ArrayList<Article> mArticles;

    public ArticleAdapter(Context context, ArrayList<Article> articles) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArticles = articles;
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    /**
     * Returns null for every position; rows are built from mArticles directly in getView.
     */
    @Override
    public Object getItem(int position) {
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
            convertView = mLayoutInflater.inflate(R.layout.listview_article_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mCircleView = convertView.findViewById(R.id.circle);
            viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.mContentTextView = (TextView) convertView.findViewById(R.id.content);
            viewHolder.mCardView = (CardView) convertView.findViewById(R.id.card_view);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Article article = mArticles.get(position);
        // INVISIBLE rather than GONE keeps the circle's space, so read and unread rows keep the
        // same layout.
        if (article.getIsRead()) {
            viewHolder.mCircleView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mCircleView.setVisibility(View.VISIBLE);
        }
        viewHolder.mTitleTextView.setText(article.getTitle());
        viewHolder.mContentTextView.setText(article.getContent());
        // getImageUrl() must not be null. An empty string hides the whole card with GONE, which
        // also takes its space out of the row.
        if (article.getImageUrl().isEmpty()) {
            viewHolder.mCardView.setVisibility(View.GONE);
        } else {
            viewHolder.mCardView.setVisibility(View.VISIBLE);
            if (!article.getImageUrl().isEmpty()) {
                // The placeholder shows while loading. Picasso cancels an earlier request on the
                // same ImageView, so a recycled row gets the new article's image.
                Picasso.with(mContext)
                        .load(article.getImageUrl())
                        .placeholder(R.drawable.placeholder)
                        .into(viewHolder.mImageView);
            }
        }

        return convertView;
    }

    /**
     * Replaces the reference and calls notifyDataSetChanged, so the ListView re-reads getCount and
     * rebinds the visible rows.
     */
    public void updateArticles(ArrayList<Article> articles) {
        mArticles = articles;
        notifyDataSetChanged();
    }

    /**
     * Holds one row's child views, looked up once when the row is inflated.
     */
    private class ViewHolder {
        private View mCircleView;
        private TextView mTitleTextView;
        private TextView mContentTextView;
        private CardView mCardView;
        private ImageView mImageView;
    }

}
