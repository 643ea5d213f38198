/*
 * Adapts a ListView to the container interface, forwarding calls to the list when one is set and
 * otherwise returning 0 or false or doing nothing. The top check inspects the first child's layout
 * position rather than asking whether the list can scroll. Scroll position is the first visible
 * item index.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewScrollableContainer extends BaseScrollableContainer<ListView, ListAdapter> {

    @Override
    public int getChildCount() {
        return mScrollableView != null ? mScrollableView.getChildCount() : 0;
    }

    @Override
    public int getHeight() {
        return mScrollableView != null ? mScrollableView.getHeight() : 0;
    }

    @Override
    public int getScrollY() {
        // Item index, not pixels: when the first visible row is item 4, this returns 4 even if
        // that row is half hidden.
        return mScrollableView != null ? mScrollableView.getFirstVisiblePosition() : 0;
    }

    @Override
    public View getView() {
        return mScrollableView;
    }

    @Override
    public boolean isScrollableChildUnscrolled() {
        // An empty list counts as at the top; otherwise the first item must be the first child and its
        // top must sit exactly at the top padding, for example 8 equals paddingTop 8.
        return mScrollableView != null && (mScrollableView.getChildCount() == 0 ||
                (mScrollableView.getFirstVisiblePosition() == 0 &&
                mScrollableView.getChildAt(0).getTop() == mScrollableView.getPaddingTop()));
    }

    @Override
    public void fling(final int velocityY) {
        if (mScrollableView != null) {mScrollableView.fling(velocityY);}
    }

    @Override
    public void smoothScrollBy(final int dx, final int dy) {
        // Only dy is used, as a pixel distance, with the platform short animation time as the
        // duration, so horizontal distance has no effect.
        if (mScrollableView != null) {mScrollableView.smoothScrollBy(dy, mScrollableView.getResources().getInteger(android.R.integer.config_shortAnimTime));}
    }

    @Override
    public void setSelection(final int position) {
        // Forwards to ListView.setSelection, which positions the list at that adapter position
        // without animating.
        if (mScrollableView != null) {mScrollableView.setSelection(position);}
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        if (mScrollableView != null) {mScrollableView.setAdapter(adapter);}
    }

    @Override
    public void post(final Runnable action) {
        if (mScrollableView != null) {mScrollableView.post(action);}
    }

    @Override
    public boolean removeCallbacks(final Runnable action) {
        return mScrollableView != null && mScrollableView.removeCallbacks(action);
    }
}
