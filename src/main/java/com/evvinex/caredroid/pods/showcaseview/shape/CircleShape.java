/*
 * Cuts a circular hole for a target. updateTarget sets the radius from the target's bounds.
 * setPath draws the circle grown by the padding and records that padding, and onTouch hit-tests
 * against the same padded radius, so setPath should run before touches are tested.
 */
package com.evvinex.caredroid.pods.showcaseview.shape;

import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evvinex.caredroid.pods.showcaseview.target.Target;

/**
 * A round hole just wide enough for the target.
 */
public class CircleShape implements Shape {

    public int mRadius;
    public int mPadding;

    public CircleShape(Target target) {
        updateTarget(target);
    }

    @Override
    public void setPath(Path path, int x, int y, int padding) {
        mPadding = padding;
        if (mRadius > 0) {
            // A radius of 0 (no target yet, or empty bounds) adds no circle at all, so padding
            // alone never opens a hole.
            path.addCircle(x, y, mRadius + padding, Path.Direction.CW);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event, int x, int y) {
        double distance = Math.hypot(event.getX() - x, event.getY() - y);
        // Compares the touch's straight-line distance from the centre with the padded radius, so
        // the hit area matches the drawn circle.
        return distance <= mRadius + mPadding;
    }

    /**
     * The radius reaches the target's corners.
     */
    @Override
    public void updateTarget(Target target) {
        if (target != null) {
            Rect bounds = target.getBounds();
            // Half the diagonal, rounded up. Bounds of 30 by 40 give hypot 50 and radius 25.
            // Bounds of 30 by 30 give 42.43 / 2 = 21.2, rounded up to 22 so the corners stay
            // inside. A null target keeps the old radius.
            mRadius = (int) Math.ceil(Math.hypot(bounds.width(), bounds.height()) / 2);
        }
    }

    @Override
    public int getHeight() {
        return mRadius * 2;
    }
}
