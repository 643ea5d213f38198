/*
 * Adapts a GridView to the container interface, forwarding each call to the grid when one is set
 * and otherwise returning 0 or false or doing nothing. Scroll position is reported as the first
 * visible item index, and the top check uses canScrollVertically(-1).
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewScrollableContainer extends BaseScrollableContainer<GridView, ListAdapter> {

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
        // Returns an adapter position, not pixels: if two rows of three items have scrolled away,
        // this returns 6.
        return mScrollableView != null ? mScrollableView.getFirstVisiblePosition() : 0;
    }

    @Override
    public View getView() {
        return mScrollableView;
    }

    @Override
    public boolean isScrollableChildUnscrolled() {
        // True when the grid cannot scroll up any further, matching the ListView and
        // RecyclerView versions.
        return mScrollableView != null && !mScrollableView.canScrollVertically(-1);

    }

    @Override
    public void fling(final int velocityY) {
        if (mScrollableView != null) {mScrollableView.fling(velocityY);}
    }

    @Override
    public void smoothScrollBy(final int dx, final int dy) {
        // dx is ignored: AbsListView.smoothScrollBy takes a distance and a duration, so dy is the
        // pixel distance and the platform short animation time is the duration.
        if (mScrollableView != null) {mScrollableView.smoothScrollBy(dy, mScrollableView.getResources().getInteger(android.R.integer.config_shortAnimTime));}
    }

    @Override
    public void setSelection(final int position) {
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
        // False when no grid is set; otherwise it reports whether the grid removed the callback.
        return mScrollableView != null && mScrollableView.removeCallbacks(action);
    }
}
