/*
 * Draws the refresh bar into its owner's canvas within mBounds; the owner calls setBounds from its
 * layout and draw from its own draw. Two modes share the fields: a pull mode driven by
 * setTriggerPercentage, and a running mode between start() and stop(), timed from mStartTime. Each
 * change asks mParent to redraw, and in running mode draw asks again every frame, so the animation
 * goes on only while the owner keeps calling draw.
 */
package com.evvinex.caredroid.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * The thin bar SwipeRefreshLayout draws along its top edge. While the user pulls it grows from the
 * centre in proportion to the trigger percentage; while refreshing it runs rings of the four
 * colours outward from the centre until stopped.
 */
public final class SwipeProgressBar {

    /**
     * One sweep of the four colours takes this long, in ms.
     */
    public static final int ANIMATION_DURATION_MS = 2000;

    public final Paint mPaint = new Paint();
    public final Rect  mBounds = new Rect();
    public final View  mParent;
    public float       mTriggerPercentage;
    public long        mStartTime;
    public boolean     mRunning;
    /**
     * The four sweep colors in order; mColor1 also colors the bar during a pull.
     */
    public int         mColor1 = 0xB3000000;
    public int         mColor2 = 0x80000000;
    public int         mColor3 = 0x4D000000;
    public int         mColor4 = 0x1A000000;

    public SwipeProgressBar(View parent) {
        mParent = parent;
        mPaint.setAntiAlias(true);
    }

    /**
     * Sets how far the pull has gone towards a refresh, 0 to 1.
     */
    public void setTriggerPercentage(float triggerPercentage) {
        mTriggerPercentage = triggerPercentage;
        mStartTime = 0;
        mParent.postInvalidateOnAnimation();
    }

    public void start() {
        if (!mRunning) {
            mTriggerPercentage = 0;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            mRunning = true;
            mParent.postInvalidate();
        }
    }

    public void stop() {
        if (mRunning) {
            mTriggerPercentage = 0;
            mRunning = false;
            mParent.postInvalidate();
        }
    }

    public boolean isRunning() {
        // Also true while a pull is shown (trigger percentage above zero), not only between
        // start() and stop().
        return mRunning || mTriggerPercentage > 0;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        mBounds.set(left, top, right, bottom);
    }

    public void draw(Canvas canvas) {
        final int width = mBounds.width();
        final int height = mBounds.height();
        // Nothing is drawn before the first setBounds or when the strip is empty.
        if (width <= 0 || height <= 0) {
            return;
        }
        final int cx = mBounds.centerX();
        final int restore = canvas.save();
        // The clip keeps running mode's full drawColor fill inside the strip; without it drawColor
        // would fill the whole canvas.
        canvas.clipRect(mBounds);
        if (mRunning) {
            // Time into the current sweep. For example, 4700 ms after start gives 700 ms, so
            // progress is 0.35.
            final long elapsed = (AnimationUtils.currentAnimationTimeMillis() - mStartTime) % ANIMATION_DURATION_MS;
            final float progress = elapsed / (float) ANIMATION_DURATION_MS;
            final int[] colors = {mColor1, mColor2, mColor3, mColor4};
            // Each colour takes a quarter of the sweep: the colour of the current quarter fills
            // the bar, and the next one grows from the centre over it.
            final int quarter = (int) (progress * 4);
            // Continuing the example, progress 0.35 gives quarter 1 and within 0.4. mColor1 (index
            // (1+3)%4 = 0) fills the bar, and mColor2 grows from the centre over 0.4 of the width.
            final float within = progress * 4 - quarter;
            canvas.drawColor(colors[(quarter + 3) % 4]);
            mPaint.setColor(colors[quarter]);
            final float half = within * width / 2f;
            canvas.drawRect(cx - half, mBounds.top, cx + half, mBounds.bottom, mPaint);
            // Asks for the next frame. stop() ends the loop because draw then no longer takes this
            // branch.
            mParent.postInvalidateOnAnimation();
        } else if (mTriggerPercentage > 0) {
            mPaint.setColor(mColor1);
            // A pull beyond the trigger is clamped. On a 1000 px bar, a percentage of 0.5 draws
            // 500 px centred, and 1.5 draws the full width.
            final float half = Math.min(1f, mTriggerPercentage) * width / 2f;
            canvas.drawRect(cx - half, mBounds.top, cx + half, mBounds.bottom, mPaint);
        }
        canvas.restoreToCount(restore);
    }
}
