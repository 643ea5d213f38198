/*
 * Paints the day's ring itself in onDraw and then lets AppCompatTextView draw the day number over
 * it. Colours live in the paints and fractions in public fields; every setter calls invalidate, so
 * the next draw shows the change. init runs from every constructor, so the stroke width and
 * default colours are the same whichever one inflates the view. The ring's geometry is worked out
 * again on each draw from the view's current width and height.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Day button of the adherence calendar: the day number inside a ring. The ring fills clockwise
 * from the top with the taken part (progress, 0 to 1) in the progress colour, followed by the
 * missed part (progress2) in the second colour, over a ring in the background colour. A selected
 * button is drawn on a filled circle; the thumb is a dot on top of the ring, shown when an
 * as-needed dose was taken that day.
 */
public class TextProgressView extends AppCompatTextView {

    public final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mProgressPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mProgress2Paint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mSelectedPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mThumbPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw, so onDraw allocates nothing.
     */
    public final RectF mRingBounds      = new RectF();
    /**
     * Three density-independent pixels in pixels, e.g. 9 px on a density of 3.
     */
    public float       mStrokeWidth;
    public float       mProgress        = 0f;
    public float       mProgress2       = 0f;
    public boolean     mIsThumbEnabled  = false;

    public TextProgressView(Context context) {
        super(context);
        init();
    }

    public TextProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        mStrokeWidth = 3 * getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(mStrokeWidth);
        mBackgroundPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setColor(Color.DKGRAY);
        mProgress2Paint.setStyle(Paint.Style.STROKE);
        mProgress2Paint.setStrokeWidth(mStrokeWidth);
        mProgress2Paint.setColor(Color.RED);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        // Transparent until setSelectedBackgroundColor is called, so a selected button shows no
        // circle by default.
        mSelectedPaint.setColor(Color.TRANSPARENT);
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(Color.DKGRAY);
    }

    public int getProgressColor() {
        return mProgressPaint.getColor();
    }

    /** The taken part of the ring and the thumb take this colour. */
    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        mThumbPaint.setColor(color);
        invalidate();
    }

    public int getProgress2Color() {
        return mProgress2Paint.getColor();
    }

    public void setProgress2Color(int color) {
        mProgress2Paint.setColor(color);
        invalidate();
    }

    public int getProgressBackgroundColor() {
        return mBackgroundPaint.getColor();
    }

    public void setProgressBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
    }

    /** Colour of the filled circle drawn behind a selected button. */
    public void setSelectedBackgroundColor(int color) {
        mSelectedPaint.setColor(color);
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public float getProgress2() {
        return mProgress2;
    }

    /**
     * Sets the taken and missed fractions (each 0 to 1); their sum is kept within the full ring.
     */
    public void setProgress(float progress, float progress2) {
        mProgress = clamp(progress);
        // Taken is clamped first and missed is cut to what is left. Taken 0.7 and missed 0.5 give
        // 0.7 and 0.3, a full ring; taken 1.4 gives 1 and missed 0.
        mProgress2 = Math.min(clamp(progress2), 1f - mProgress);
        invalidate();
    }

    public void setThumbEnabled(boolean enabled) {
        mIsThumbEnabled = enabled;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The ring fits the smaller side, centred on the larger, and is pulled in by one stroke
        // width. A 60 by 40 view with a 9 px stroke gives size 40, left 19, top 9, bounds 19 to 41
        // by 9 to 31 and radius 11.
        float size = Math.min(getWidth(), getHeight());
        float inset = mStrokeWidth;
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        mRingBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        float cx = mRingBounds.centerX();
        float cy = mRingBounds.centerY();
        float radius = mRingBounds.width() / 2;

        if (isSelected()) {
            // Drawn first so the ring and text lie over it; it reaches the ring's centre line.
            canvas.drawCircle(cx, cy, radius, mSelectedPaint);
        }
        // The full background ring goes under the arcs, so the part left unfilled shows in the
        // background colour.
        canvas.drawArc(mRingBounds, 0, 360, false, mBackgroundPaint);
        float sweep = 360 * mProgress;
        if (sweep > 0) {
            // -90 degrees is twelve o'clock on the canvas and a positive sweep runs clockwise: a
            // progress of 0.25 gives a 90-degree sweep, from twelve to three o'clock.
            canvas.drawArc(mRingBounds, -90, sweep, false, mProgressPaint);
        }
        float sweep2 = 360 * mProgress2;
        if (sweep2 > 0) {
            // Starts where the taken arc ends: taken 0.25 and missed 0.5 draw from three o'clock
            // round through six to nine.
            canvas.drawArc(mRingBounds, -90 + sweep, sweep2, false, mProgress2Paint);
        }
        if (mIsThumbEnabled) {
            // Centred on the ring's top point with a radius of one stroke width, so it is twice as
            // wide as the ring line.
            canvas.drawCircle(cx, cy - radius, mStrokeWidth, mThumbPaint);
        }
        // The day number is drawn over the ring.
        super.onDraw(canvas);
    }

    public static float clamp(float value) {
        // Limits a fraction to 0 through 1: -0.2 becomes 0 and 1.3 becomes 1.
        return Math.max(0f, Math.min(1f, value));
    }
}
