/*
 * Feeds a RecyclerView with the event row only: no rows while no event is set and one row once it
 * is. The row shows the event's title and date, and a click hands the event to the
 * MainHomeFragment listener. setEvent swaps the event and redraws. The date uses the locale's
 * medium date without the year, a 24-hour time and the weekday name.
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
import com.dalterel.ha.obstetric.controllers.main.home.MainHomeFragment;
import com.dalterel.ha.obstetric.models.classes.Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adapter for the information section of home page.
 */
public class HomeInfoRecyclerViewAdapter extends RecyclerView.Adapter<HomeInfoRecyclerViewAdapter.ViewHolder> {
    /**
     * Context.
     */
    private Context mContext;
    /**
     * An event.
     */
    private Event mEvent;
    /**
     * Listener to handle user interaction.
     */
    private MainHomeFragment.OnMainHomeFragmentInteractionListener mListener;

    /**
     * Set context, event and listener.
     *
     * @param context      context
     * @param event        an event
     * @param listener listener to handle user interaction
     */
    public HomeInfoRecyclerViewAdapter(Context context, Event event, MainHomeFragment.OnMainHomeFragmentInteractionListener listener) {
        super();
        mContext = context;
        this.mEvent = event;
        this.mListener = listener;
    }

    @Override
    public HomeInfoRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same layout, since there is a single view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_home_info_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeInfoRecyclerViewAdapter.ViewHolder holder, int position) {
        // Binding reads mEvent with no null check. getItemCount returns 0 for a null event, so no
        // row is bound then.
        holder.mImageView.setImageResource(R.drawable.home_antenatalcheckup);
        holder.mTitleTextView.setText(mEvent.getTitle());
        holder.mDateTextView.setText(formatDate(mEvent.getCalendar()));

        // The handler reads the mEvent field when clicked, so after setEvent it passes the newer
        // event. A null listener makes the click do nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.selectEvent(mEvent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // This count limits binding: only position 0 is ever bound, and only when an event is set.
        if (mEvent == null) {
            return 0;
        } else {
            return 1;
        }
    }

    private String formatDate(Calendar calendar) {
        // Produces "date HH:mm, weekday"; the time and weekday formats use the default locale.
        return getShortDateInstanceWithoutYears().format(calendar.getTime()) + " " + new SimpleDateFormat("HH:mm").format(calendar.getTime()) + ", " + new SimpleDateFormat("EEEE").format(calendar.getTime());
    }

    private DateFormat getShortDateInstanceWithoutYears() {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        // Strips each year field with its adjacent separators, e.g. the pattern "dd.MM.yyyy"
        // becomes "dd.MM".
        String newDatePattern = sdf.toPattern().replaceAll("[^DdMm]*[Yy]+[^DdMm]*", "");
        sdf.applyPattern(newDatePattern);
        return sdf;
    }

    /**
     * Set an event and notify data set changed.
     *
     * @param event an event
     */
    public void setEvent(Event event) {
        this.mEvent = event;
        // Switching between null and an event adds or removes the single row on redraw.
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
         * Image view.
         */
        private ImageView mImageView;
        /**
         * Title text view.
         */
        private TextView mTitleTextView;
        /**
         * Date text view.
         */
        private TextView mDateTextView;

        /**
         * Set item view and find views.
         *
         * @param view item view
         */
        public ViewHolder(View view) {
            super(view);
            this.mView = view;
            // Views are looked up once per holder, so each bind only sets content.
            mImageView = (ImageView) mView.findViewById(R.id.image_view);
            mTitleTextView = (TextView) mView.findViewById(R.id.title);
            mDateTextView = (TextView) mView.findViewById(R.id.date);
        }
    }
}
