/*
 * Widens a child's tappable area by installing a TouchDelegate on its parent, built from the
 * child's bounds after layout.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Grows a child's touch area inside its parent by a padding on each side.
 */
public class PaddingTouchDelegate {

    /**
     * Once the parent is laid out, taps on the child's bounds grown by padding (left, top, right,
     * bottom of the rect) go to the child. The parent keeps one delegate: a later call replaces it.
     */
    public static void setupDelegate(final View parent, final View child, final Rect padding) {
        // Posting waits until after the pending layout, when the child's hit rect in parent
        // coordinates is set. For example, a child at (0,0,100,40) with padding (10,20,10,20)
        // accepts taps in (-10,-20,110,60).
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                child.getHitRect(bounds);
                bounds.left -= padding.left;
                bounds.top -= padding.top;
                bounds.right += padding.right;
                bounds.bottom += padding.bottom;
                parent.setTouchDelegate(new TouchDelegate(bounds, child));
            }
        });
    }
}
