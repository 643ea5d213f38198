/*
 * Lets a subclass keep a downward drag for the sheet's content by overriding letContentScrollUp.
 * The base version returns false, so the behavior then acts exactly like Material's. Both the
 * direct touch path (onInterceptTouchEvent) and the nested scroll path (onNestedPreScroll) check
 * it.
 */
package com.evvinex.caredroid.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Material's BottomSheetBehavior that asks letContentScrollUp before it drags the sheet: while the
 * sheet's content can still scroll towards its top, a downward drag scrolls the content and
 * leaves the sheet where it is.
 */
public class BottomSheetBehavior<V extends View> extends com.google.android.material.bottomsheet.BottomSheetBehavior<V> {

    public BottomSheetBehavior() {
    }

    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return true while the sheet's content can scroll up, so that it gets the drag; false lets
     * the sheet follow the drag as usual.
     */
    public boolean letContentScrollUp() {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (letContentScrollUp()) {
            // Not intercepting leaves the touch with the child views, so the sheet does not start
            // a drag.
            return false;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        // dy < 0: the finger moves down; the content scrolls first while it can.
        if (dy < 0 && letContentScrollUp()) {
            // Returning without calling super leaves consumed at zero, so the whole scroll passes
            // to the content. Upward scrolls (dy > 0) always reach the sheet.
            return;
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    /**
     * Callbacks of this sheet's state and slide (Material's, reachable under this class's name).
     */
    public abstract static class BottomSheetCallback extends com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback {
    }
}
