/*
 * Feeds a RecyclerView whose first position is a header and whose later positions each show one
 * article, so adapter position p shows article p - 1. getItemViewType picks the header or item
 * type for a position, and onCreateViewHolder inflates the matching layout and holder.
 * onBindViewHolder fills the holder and wires its clicks to the MainHomeFragment listener. Article
 * rows show the unread circle, title, content and category, plus images that Picasso loads from
 * the article's URLs. updateArticles swaps the list and redraws every position.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.home.MainHomeFragment;
import com.dalterel.ha.obstetric.models.classes.Article;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for article section of home page.
 */
public class HomeArticleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header type.
     */
    private static final int TYPE_HEADER = 0;
    /**
     * List item type.
     */
    private static final int TYPE_ITEM = 1;
    /**
     * Context.
     */
    private Context mContext;
    /**
     * List of articles.
     */
    private List<Article> mArticles;
    /**
     * Listener to handle user interaction.
     */
    private MainHomeFragment.OnMainHomeFragmentInteractionListener mListener;

    /**
     * Set context, articles and listener.
     *
     * @param context  context
     * @param articles articles
     * @param listener listener to handle user interaction
     */
    public HomeArticleRecyclerViewAdapter(Context context, List<Article> articles, MainHomeFragment.OnMainHomeFragmentInteractionListener listener) {
        super();
        this.mContext = context;
        this.mArticles = articles;
        // The listener may be null; each click handler checks it before calling.
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only the two declared types arrive here; any
        // other value would fall through to the null return.
        switch (viewType) {
            case TYPE_HEADER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_article_header, parent, false);
                return new HeaderViewHolder(view);
            }
            case TYPE_ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_home_article_item, parent, false);
                return new ViewHolder(view);
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemCount is one more than the list size, so valid positions run from 0 to size; with
        // 3 articles, positions 0 to 3 pass.
        if (position < getItemCount()) {

            // Position 0 is the header here exactly as in getItemViewType, which is why the cast
            // to HeaderViewHolder holds.
            if (position == 0) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

                // A new listener is set on each bind and replaces the one left from an earlier
                // bind of the same holder.
                headerHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.selectArticleHeader();
                        }
                    }
                });
            } else {
                final ViewHolder viewHolder = (ViewHolder) holder;
                // Subtract one for the header: position 3 binds mArticles.get(2). The article is
                // stored on the holder so the click listener below reads the one bound last.
                viewHolder.mArticle = mArticles.get(position - 1);

                // Both branches are needed because a recycled holder keeps the circle state of the
                // article it showed before.
                if (viewHolder.mArticle.getIsRead()) {
                    viewHolder.mCircleView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.mCircleView.setVisibility(View.VISIBLE);
                }

                viewHolder.mTitleTextView.setText(viewHolder.mArticle.getTitle());

                viewHolder.mContentTextView.setText(viewHolder.mArticle.getContent());

                // Only requested when a URL is present. Without one, a recycled holder drops the
                // previous article's image and any load of it still on its way.
                if (!viewHolder.mArticle.getCategoryImageUrl().isEmpty()) {
                    Picasso.with(mContext)
                            .load(viewHolder.mArticle.getCategoryImageUrl())
                            .into(viewHolder.mCategoryImageView);
                } else {
                    Picasso.with(mContext).cancelRequest(viewHolder.mCategoryImageView);
                    viewHolder.mCategoryImageView.setImageDrawable(null);
                }

                viewHolder.mCategoryTextView.setText(viewHolder.mArticle.getCategoryName());

                // With no image URL the card is removed with GONE. The else branch shows it again
                // for a recycled holder whose card was hidden.
                if (viewHolder.mArticle.getImageUrl().isEmpty()) {
                    viewHolder.mCardView.setVisibility(View.GONE);
                } else {
                    viewHolder.mCardView.setVisibility(View.VISIBLE);
                    if (!viewHolder.mArticle.getImageUrl().isEmpty()) {
                        Picasso.with(mContext)
                                .load(viewHolder.mArticle.getImageUrl())
                                .placeholder(R.drawable.placeholder)
                                .into(viewHolder.mImageView);
                    }
                }

                // The handler reads viewHolder.mArticle at click time, so it reports the article
                // bound most recently to this holder.
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.selectArticle(viewHolder.mArticle);
                            // Runs only after the listener was called. It rebinds every position,
                            // header included, so any change the listener made to the articles is
                            // drawn.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the header, so an empty list still gives 1 and the header is
        // always shown.
        return 1 + mArticles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onBindViewHolder, which also treats only position 0 as the header.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Update articles and notify data set changed.
     *
     * @param articles articles
     */
    public void updateArticles(ArrayList<Article> articles) {
        // The list reference is replaced, not copied. The header stays at position 0, and the
        // article rows follow the new list.
        this.mArticles = articles;
        notifyDataSetChanged();
    }

    /**
     * Item holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Item view.
         */
        public final View mView;
        /**
         * Article.
         */
        public Article mArticle;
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

        /**
         * Set item view and find views.
         *
         * @param view item view
         */
        public ViewHolder(View view) {
            super(view);
            this.mView = view;

            // Child views are found once per holder here, so each bind only sets their content.
            mCircleView = mView.findViewById(R.id.circle);
            mTitleTextView = (TextView) mView.findViewById(R.id.title);
            mContentTextView = (TextView) mView.findViewById(R.id.content);
            mCategoryImageView = (ImageView) mView.findViewById(R.id.category_image);
            mCategoryTextView = (TextView) mView.findViewById(R.id.category);
            mCardView = (CardView) mView.findViewById(R.id.card_view);
            mImageView = (ImageView) mView.findViewById(R.id.image_view);
        }
    }

    /**
     * Header holder.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Item view.
         */
        public final View mView;

        /**
         * Set item view.
         *
         * @param view item view
         */
        public HeaderViewHolder(View view) {
            super(view);
            // The root view is kept as the header's click target.
            this.mView = view;
        }
    }
}
