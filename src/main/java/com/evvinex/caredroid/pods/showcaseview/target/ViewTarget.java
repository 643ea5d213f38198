/*
 * Both methods read the view's place in the window on every call and add its size. Each call
 * allocates a new array, point and rect, and a view not yet measured gives sizes of 0.
 */
package com.evvinex.caredroid.pods.showcaseview.target;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * A view as the target; its place is read each time, so it follows the view as it moves.
 */
public class ViewTarget implements Target {

    public final View mView;

    public ViewTarget(View view) {
        mView = view;
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        // The centre uses integer halving: a view at 10, 20 with width 101 and height 50 gives the
        // point 60, 45.
        return new Point(location[0] + mView.getWidth() / 2, location[1] + mView.getHeight() / 2);
    }

    @Override
    public Rect getBounds() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        // Uses the measured size from the view's last measure pass.
        return new Rect(location[0], location[1], location[0] + mView.getMeasuredWidth(), location[1] + mView.getMeasuredHeight());
    }
}
