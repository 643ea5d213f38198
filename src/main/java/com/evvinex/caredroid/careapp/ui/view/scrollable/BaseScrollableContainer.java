/*
 * Defines one interface over several scrollable widget kinds, typed by the wrapped view and the
 * adapter it accepts. Callers can query size and scroll state, scroll, fling, select, set an
 * adapter and post work without knowing the widget. Subclasses act on the public mScrollableView
 * field, and in every shown subclass the getters return 0 when it is unset.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;

@SuppressWarnings("unchecked")
public abstract class BaseScrollableContainer<SCROLLABLE_VIEW, ADAPTER> {

    /**
     * Null-object container: it reports zero for every size and offset, no view and not
     * unscrolled, and it ignores every action, so holders can start with it instead of null.
     */
    public static final BaseScrollableContainer FALLBACK = new BaseScrollableContainer() {
        @Override public int getChildCount() {
            return 0;
        }

        @Override public int getHeight() {
            return 0;
        }

        @Override public int getScrollY() {
            return 0;
        }

        @Override public View getView() {
            return null;
        }

        @Override public boolean isScrollableChildUnscrolled() {
            return false;
        }

        @Override public void fling(int velocityY) {
        }

        @Override public void smoothScrollBy(int dx, int dy) {
        }

        @Override public void post(Runnable action) {
        }

        @Override public boolean removeCallbacks(Runnable action) {
            return false;
        }

        @Override public void setSelection(int position) {
        }

        @Override public void setAdapter(Object adapter) {

        }
    };

    /**
     * Defaults to null, which subclass getters turn into 0 or no view.
     */
    public SCROLLABLE_VIEW mScrollableView;

    public abstract int getChildCount();

    public abstract int getHeight();

    /**
     * Meaning differs by subclass: a pixel offset for the scroll views and RecyclerView, but the
     * first visible item position for ListView and GridView.
     */
    public abstract int getScrollY();

    public abstract View getView();

    public abstract boolean isScrollableChildUnscrolled();

    public abstract void fling(int velocityY);

    public abstract void smoothScrollBy(final int dx, final int dy);

    public abstract void setSelection(final int position);

    public abstract void setAdapter(final ADAPTER adapter);

    public abstract void post(final Runnable action);

    public abstract boolean removeCallbacks(final Runnable action);

}
