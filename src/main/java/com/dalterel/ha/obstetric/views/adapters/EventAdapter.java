/*
 * Shows events in a RecyclerView as cards. Each card has the day of month, the upper-cased short
 * month, the time with the weekday, the title, and a background colour taken from the event type.
 * add, remove and update change the caller's list in place and send the matching single-item
 * notification, so only the affected card is rebound.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.SimpleViewHolder> {

    /**
     * Looks up all five views once when the holder is created, so binding only sets their content.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public TextView mDayTextView;
        public TextView mMonthTextView;
        public CardView mCardView;
        public TextView mTimeTextView;
        public TextView mTitleTextView;

        public SimpleViewHolder(View view) {
            super(view);

            mDayTextView = (TextView) view.findViewById(R.id.day);
            mMonthTextView = (TextView) view.findViewById(R.id.month);
            mCardView = (CardView) view.findViewById(R.id.card_view);
            mTimeTextView = (TextView) view.findViewById(R.id.time);
            mTitleTextView = (TextView) view.findViewById(R.id.title);
        }
    }

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * The list given to the constructor, not a copy; add, remove and update change it directly.
     */
    private ArrayList<Event> mEvents;

    public void add(Event event, int position) {
        // -1 means append; with four events the new one goes to position 4.
        position = (position == -1) ? getItemCount() : position;
        mEvents.add(position, event);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        // A position at or beyond the current count is ignored, and no notification is sent.
        if (position < getItemCount()) {
            mEvents.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void update(Event event, int position) {
        // Like remove, an index at or past the count leaves the list and the view unchanged.
        if (position < getItemCount()) {
            mEvents.set(position, event);
            notifyItemChanged(position);
        }
    }

    public EventAdapter(Context context, ArrayList<Event> events) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mEvents = events;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View eventRowLayout = mLayoutInflater.inflate(R.layout.recyclerview_event_item, viewGroup, false);

        return new SimpleViewHolder(eventRowLayout);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, int position) {
        Event event = mEvents.get(position);
        Calendar calendar = event.getCalendar();
        String day = new SimpleDateFormat("dd", Locale.getDefault()).format(calendar.getTime());
        String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(calendar.getTime());
        // Pattern letter E gives the short weekday name in the default locale, after the 24-hour
        // time.
        String time = new SimpleDateFormat("HH:mm, E", Locale.getDefault()).format(calendar.getTime());

        viewHolder.mDayTextView.setText(day);
        // Upper-casing uses the default locale, matching the locale used to format the month.
        viewHolder.mMonthTextView.setText(month.toUpperCase());
        viewHolder.mTimeTextView.setText(time);
        viewHolder.mTitleTextView.setText(event.getTitle());
        viewHolder.mCardView.setCardBackgroundColor(event.getType().getColor());
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }
}
