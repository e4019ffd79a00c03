package com.dalterel.ha.obstetric.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a single tap on a RecyclerView's row into onItemClick with the row's adapter position
 * (headers of a sectioned adapter included), as a ListView's item click does.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onItemClick(View view, int position);
    }

    private ClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerClickListener(Context context, ClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Only a tap ends in a click; scrolls and flings go on to the RecyclerView.
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
