/*
 * Reserves space for a divider at the top or bottom of a list row in getItemOffsets, and onDraw
 * paints the drawable into that same gap. Both methods test the same first-row and last-row
 * conditions, so a change to one must be made in the other too.
 */
package com.dalterel.ha.obstetric.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the rows of a vertical list, and above the first and below the last
 * row when asked. Each row is moved down by the divider's height so that the divider gets its
 * own space.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private boolean mShowFirstDivider;
    private boolean mShowLastDivider;

    public DividerItemDecoration(Context context, int drawableRes, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = ContextCompat.getDrawable(context, drawableRes);
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child that is not bound to an adapter position gets no offset and no divider.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With the first divider off, row 0 keeps a top offset of 0, while rows 1 and later each
        // reserve the drawable's intrinsic height above themselves.
        if (position > 0 || mShowFirstDivider) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
        // Only the row at itemCount - 1 reserves space below itself, so with 5 items only position
        // 4 does. With 0 items no row matches.
        if (mShowLastDivider && position == state.getItemCount() - 1) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the width inside the parent's horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = mDivider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position > 0 || mShowFirstDivider) {
                // The divider ends just above the child's top margin. For example, a top of 100, a
                // margin of 8 and a height of 2 give bounds from 90 to 92.
                int bottom = child.getTop() - params.topMargin;
                mDivider.setBounds(left, bottom - height, right, bottom);
                mDivider.draw(canvas);
            }
            if (mShowLastDivider && position == state.getItemCount() - 1) {
                // This mirrors the top case: the divider starts just below the last row's bottom
                // margin.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(left, top, right, top + height);
                mDivider.draw(canvas);
            }
        }
    }
}
