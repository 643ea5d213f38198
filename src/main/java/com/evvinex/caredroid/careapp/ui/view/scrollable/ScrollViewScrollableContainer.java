/*
 * Adapts a plain ScrollView to the container interface, reporting pixel scroll offsets and
 * forwarding fling, smooth scroll and posting when a view is set. Its top check compares the first
 * child's height with the viewport instead of reading the scroll offset.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;
import android.widget.ScrollView;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

public class ScrollViewScrollableContainer extends BaseScrollableContainer<ScrollView, AdapterExt> {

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
        // Unlike the NestedScrollView version, a missing view reports false.
        if (mScrollableView == null) {
            return false;
        }

        final View child = mScrollableView.getChildAt(0);
        // A ScrollView with no child has nothing to compare, so it reports false.
        if (child == null) {
            return false;
        }

        final int childHeight = child.getHeight();
        final int viewportHeight = mScrollableView != null ? mScrollableView.getHeight() : 0;

        // True only when the child plus vertical padding is taller than the viewport: viewport
        // 800, child 900 and padding 8 and 8 give 800 < 916, so true, while a 700 px child gives
        // 800 < 716, so false.
        return viewportHeight < childHeight + mScrollableView.getPaddingTop() + mScrollableView.getPaddingBottom();
    }

    @Override
    public void fling(final int velocityY) {
        if (mScrollableView != null) {mScrollableView.fling(velocityY);}
    }

    @Override
    public void smoothScrollBy(final int dx, final int dy) {
        if (mScrollableView != null) {mScrollableView.smoothScrollBy(dx, dy);}
    }

    @Override
    public void setSelection(final int position) {

    }

    @Override
    public void setAdapter(final AdapterExt adapter) {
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
