/*
 * Cuts a rectangular hole for a target. setBounds fixes the width (the fixed one if it is
 * positive, else the target's) and the height. setPath draws the rectangle centred on the given
 * point and grown by the padding, and onTouch tests against the same padded half-sizes. The
 * padding is only set by setPath, so touches tested before the first setPath use a padding of 0.
 */
package com.evvinex.caredroid.pods.showcaseview.shape;

import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evvinex.caredroid.pods.showcaseview.target.Target;

/**
 * A rectangular hole the size of the target, or of a fixed width (e.g. the screen's) when one is
 * given.
 */
public class RectangleShape implements Shape {

    /**
     * The fixed width, or -1 to follow the target's width.
     */
    public final int mFixedWidth;
    public int mWidth;
    public int mHeight;
    public int mPadding;

    /**
     * bounds is read directly here, so it must not be null, unlike in updateTarget, which skips a
     * null target.
     */
    public RectangleShape(Rect bounds, int width) {
        mFixedWidth = width;
        setBounds(bounds);
    }

    public final void setBounds(Rect bounds) {
        // Any width of 0 or less, not just -1, falls back to the target's width.
        mWidth = mFixedWidth > 0 ? mFixedWidth : bounds.width();
        mHeight = bounds.height();
    }

    @Override
    public void setPath(Path path, int x, int y, int padding) {
        mPadding = padding;
        // Example: width 100, height 40, padding 8 and centre 200, 300 give left 142, top 272,
        // right 258 and bottom 328. The halves are floats, so odd sizes stay centred.
        path.addRect(x - mWidth / 2f - padding, y - mHeight / 2f - padding,
                x + mWidth / 2f + padding, y + mHeight / 2f + padding, Path.Direction.CW);
    }

    @Override
    public boolean onTouch(MotionEvent event, int x, int y) {
        // The touch must be within the half-size plus the last setPath padding on both axes, which
        // is the same box that was drawn.
        return Math.abs(event.getX() - x) <= mWidth / 2f + mPadding
                && Math.abs(event.getY() - y) <= mHeight / 2f + mPadding;
    }

    @Override
    public void updateTarget(Target target) {
        if (target != null) {
            setBounds(target.getBounds());
        }
    }

    @Override
    public int getHeight() {
        return mHeight;
    }
}
