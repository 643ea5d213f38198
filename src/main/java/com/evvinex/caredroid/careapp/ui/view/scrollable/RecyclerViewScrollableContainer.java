/*
 * Adapts a RecyclerView to the container interface. The top check uses canScrollVertically(-1),
 * and flings and smooth scrolls pass through on the vertical axis. Selection is a no-op, and
 * setAdapter writes to the view without a null check, so a view must be set before calling it.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewScrollableContainer extends BaseScrollableContainer<RecyclerView, RecyclerView.Adapter> {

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
        return mScrollableView != null ? mScrollableView.getScrollY() : 0;
    }

    @Override
    public View getView() {
        return mScrollableView;
    }

    @Override
    public boolean isScrollableChildUnscrolled() {
        return mScrollableView != null && !mScrollableView.canScrollVertically(-1);

    }

    @Override
    public void fling(final int velocityY) {
        // Horizontal velocity is fixed at 0, so only vertical flings occur.
        if (mScrollableView != null) {mScrollableView.fling(0, velocityY);}
    }

    @Override
    public void smoothScrollBy(final int dx, final int dy) {
        // Unlike the list containers, dx is passed through and RecyclerView picks the animation
        // duration.
        if (mScrollableView != null) {mScrollableView.smoothScrollBy(dx, dy);}
    }

    @Override
    public void setSelection(final int position) {

    }

    @Override
    public void setAdapter(final RecyclerView.Adapter adapter) {
        mScrollableView.setAdapter(adapter);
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
