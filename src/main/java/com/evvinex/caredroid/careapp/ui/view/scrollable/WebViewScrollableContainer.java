/*
 * Wraps a WebView for the container interface but exposes only its size, pixel scroll offset, view
 * and message queue; flinging, smooth scrolling, selection and adapters are ignored.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;
import android.webkit.WebView;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

public class WebViewScrollableContainer extends BaseScrollableContainer<WebView, AdapterExt> {

    @Override
    public int getChildCount() {
        // Counts the WebView's child views, not anything in the loaded page.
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
        // Always false, whatever the page's scroll position.
        return false;
    }

    @Override
    public void fling(final int velocityY) {

    }

    @Override
    public void smoothScrollBy(final int dx, final int dy) {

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
