/*
 * Lays out one child view per adapter item in a vertical LinearLayout, reusing the child that sits
 * at the same index. An Adapter holds the item list and builds each view. When its data is
 * replaced with setData, it calls back into the owning view through the observer object that
 * setAdapter or onAttachedToWindow installs. notifyDatasetChanged then rebuilds the children in
 * item order and keeps a child when the adapter returns it unchanged. Detaching clears the link,
 * so data changes stop reaching the view until it is attached again.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class StaticListView extends LinearLayout {

    /**
     * Observer for an adapter getting notified about a data set change.
     */
    public static interface DataSetObserver {
    }

    /**
     * Link object given to the adapter; it holds the owning view so that setData can reach
     * notifyDatasetChanged.
     */
    public class StaticListViewDataSetAdapter implements DataSetObserver {
        private final StaticListView outer;

        public StaticListViewDataSetAdapter() {
            this.outer = StaticListView.this;
        }
    }

    public static class Adapter<T> {
        public List<T> mData;
        public DataSetObserver mDataSetObserver;

        public Adapter() {
            mData = new ArrayList<T>();
        }

        /**
         * The given list is kept as it is, whereas setData stores a copy.
         */
        public Adapter(final List<T> dataSet) {
            mData = dataSet;
        }

        /**
         * Subclasses must override this, since the base version throws. pView is the existing
         * child at that index, or null, and returning it keeps that child.
         */
        public View getView(final Context pContext, final View pView, final ViewGroup pParent, final T pItem) {
            throw new NullPointerException();
        }

        public List<T> getData() {
            // A null list yields a new empty list that isn't stored.
            return mData != null ? mData : new ArrayList<T>();
        }

        public void setData(final List<T> dataSet) {
            mData = new ArrayList<T>(dataSet);

            // The observer is non-null only while a view is linked; the cast expects the object
            // that StaticListView created.
            if (mDataSetObserver != null) {
                ((StaticListViewDataSetAdapter)mDataSetObserver).outer.notifyDatasetChanged();
            }
        }


    }

    public Adapter mAdapter;
    public DataSetObserver mDataSetObserver;
    /**
     * When true, every child is removed and added again on refresh, even if the adapter returned
     * the same view.
     */
    public boolean mForceLayoutOnDatasetChange;

    public StaticListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);
    }

    public StaticListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        setOrientation(VERTICAL);
    }

    public StaticListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
    }

    public StaticListView(Context context) {
        super(context);
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Offers each existing child for reuse by index and trims the extras. Example: with five
     * children and three items, children 0 to 2 are offered and children 3 and 4 are removed. With
     * no adapter, nothing changes.
     */
    public void notifyDatasetChanged() {
        final int childCount = getChildCount();
        int index = 0;
        if (mAdapter != null) {
            for (final Object item : mAdapter.getData()) {
                final boolean hasView = index < childCount;
                final View existingView = hasView ? this.getChildAt(index) : null;
                View newView = mAdapter.getView(getContext(), existingView, this, item);
                // A different view replaces the old child at the same index, which keeps the
                // children in item order.
                if (existingView != newView || mForceLayoutOnDatasetChange) {
                    if (hasView) {
                        this.removeViewAt(index);
                    }
                    this.addView(newView, index);
                }
                index++;
            }
            // Remove leftover views
            if (index < getChildCount()) {
                this.removeViews(index, getChildCount() - index);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes only when no observer is linked yet, so an adapter set before attach is not
        // refreshed a second time.
        if (mAdapter != null && mDataSetObserver == null) {
            mDataSetObserver = new StaticListViewDataSetAdapter();
            mAdapter.mDataSetObserver = mDataSetObserver;
            notifyDatasetChanged();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdapter != null) {
            mAdapter.mDataSetObserver = null;
            mDataSetObserver = null;
        }
    }

    public void setAdapter(Adapter pAdapter) {
        // Unhooks the previous adapter so that its setData no longer updates this view.
        if (mAdapter != null) {
            mAdapter.mDataSetObserver = null;
        }

        if (mDataSetObserver == null) {
            mDataSetObserver = new StaticListViewDataSetAdapter();
        }

        mAdapter = pAdapter;
        // pAdapter must not be null, since its field is written here.
        mAdapter.mDataSetObserver = mDataSetObserver;

        notifyDatasetChanged();
    }

    public void setForceLayoutOnDatasetChange(boolean value) {
        mForceLayoutOnDatasetChange = value;
    }
}
