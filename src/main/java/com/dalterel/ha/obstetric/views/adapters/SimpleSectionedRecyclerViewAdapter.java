/*
 * Shows a base RecyclerView adapter's rows with title headers placed among them, all in one list.
 * The headers live in mSections, keyed by their position in this adapter. Every call that asks
 * about a position first checks for a header there. If there is none, the position is turned back
 * into the base adapter's position before the call is handed on. The base adapter's view types are
 * raised by one here and lowered again in onCreateViewHolder. Changes the base adapter reports are
 * turned into this adapter's positions by an observer set up in the constructor.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a list adapter and puts a header row before each section. A section starts at a position
 * of the base adapter; the headers push the rows after them down. For example, sections at 0 and
 * 3 give the rows H, 0, 1, 2, H, 3.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // The base adapter's view types are shifted by one so that they never clash with the header's.
    private static final int SECTION_TYPE = 0;

    private LayoutInflater mLayoutInflater;
    /**
     * The layout inflated for each header, and the id of the TextView inside it that receives the
     * title.
     */
    private int mSectionResourceId;
    private int mTextResourceId;
    /**
     * Set only in the constructor, which also registers the observer on it.
     */
    private RecyclerView.Adapter mBaseAdapter;
    // Keyed by the position in this adapter, headers included.
    private SparseArray<Section> mSections = new SparseArray<>();

    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;

        // The base adapter's changes are passed on at the positions they have here.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A change to the whole set is passed on as a full refresh, because no single
                // position can be mapped.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Only the start is mapped, and the count is passed on as it is. For example, with
                // sections at 0 and 3, a base change at 3 is reported at 5.
                notifyItemRangeChanged(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
            }
        });
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitleTextView;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            // The title view is looked up once here, so binding a header needs no search.
            mTitleTextView = (TextView) view.findViewById(textResourceId);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is only ever returned for headers. Any other type goes to the base adapter
        // lowered by one, so a base type 0 arrives here as 1 and leaves as 0.
        if (viewType == SECTION_TYPE) {
            View view = mLayoutInflater.inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers take their title from mSections. Other rows are bound by the base adapter at
        // their base position, so it only sees holders that it created itself.
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).mTitleTextView.setText(mSections.get(position).title);
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    public static class Section {
        /**
         * firstPosition counts rows of the base adapter. sectionedPosition is written by
         * setSections and counts headers as well.
         */
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    /**
     * Replaces the sections. Each header lands before its first row, after the headers of the
     * sections before it.
     */
    public void setSections(Section[] sections) {
        // Cleared first so that headers from an earlier call don't linger.
        mSections.clear();

        // Sorted in place, which reorders the caller's array. The offset below relies on the
        // order, and the order also keeps the keys passed to append increasing.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return Integer.compare(o.firstPosition, o1.firstPosition);
            }
        });

        // Each header pushes later ones down by one. Sections at 0 and 3 land at 0 and 4. Two
        // sections both at 3 land at 4 and 5, one after the other, before row 3.
        int offset = 0;
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        // A full refresh, since every row after a header may have moved.
        notifyDataSetChanged();
    }

    /**
     * Adds one for each section whose first row is at or before the position, since each of those
     * has a header above it. With sections at 0 and 3, position 2 maps to 3 and position 3 maps to
     * 5.
     */
    private int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * A header has no base row, so it gives NO_POSITION. Otherwise one is subtracted for each
     * header at or before the position. With headers at 0 and 4, position 5 maps to 3 and position
     * 3 maps to 2.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public int getItemCount() {
        // Each section adds one row, even a section that starts past the base adapter's last row.
        return mBaseAdapter.getItemCount() + mSections.size();
    }
}
