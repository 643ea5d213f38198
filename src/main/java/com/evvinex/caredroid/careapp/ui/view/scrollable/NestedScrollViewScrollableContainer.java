/*
 * Adapts an AndroidX NestedScrollView, whose scroll position is a pixel offset, to the container
 * interface. Selection and adapter calls do nothing here, and the other calls reach the view only
 * when it is set.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

public class NestedScrollViewScrollableContainer extends BaseScrollableContainer<NestedScrollView, AdapterExt> {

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
        // Uses the pixel offset, so with no view set getScrollY is 0 and this reports true, while
        // after scrolling 1 px it reports false.
        return getScrollY() == 0;
    }

    @Override
    public void fling(final int velocityY) {
        if (mScrollableView != null) {mScrollableView.fling(velocityY);}
    }

    @Override
    public void smoothScrollBy(final int dx, final int dy) {
        // Animates over 250 ms, without the nested-scroll dispatch.
        if (mScrollableView != null) {mScrollableView.smoothScrollBy(dx, dy, 250);}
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
