/*
 * Draws the avatar through the superclass, then overlays the ring state held in the progress,
 * marker and flag fields. Every setter clamps or stores its value and calls invalidate, so onDraw
 * rebuilds the whole ring from the fields on each pass. animate drives setProgress through a
 * 0-to-1 ValueAnimator kept in mAnimator, which is cancelled before a new run and when the view
 * leaves its window. The four paints are set up once in init from the theme accent, so a later
 * colour change needs the paints edited directly.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import android.util.TypedValue;

/**
 * Circle avatar inside a progress ring. The ring fills clockwise from the top up to the progress
 * (0 to 1); a thumb dot can sit on the end of the filled arc and a marker line at the marker
 * progress. The avatar is drawn inside the ring, so the view's padding should leave room for it.
 */
public class AvatarProgressCircleView extends AvatarCircleView {

    public final Paint   mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint   mProgressPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint   mThumbPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint   mMarkerPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF   mRingBounds      = new RectF();
    /**
     * Ring thickness in pixels: 3 dp times the display density, e.g. 9 px at density 3. It also
     * sets the ring inset, the thumb radius and how far the marker reaches.
     */
    public float         mStrokeWidth;
    public float         mProgress        = 0f;
    public float         mMarkerProgress  = 0f;
    public boolean       mProgressVisible = true;
    public boolean       mThumbEnabled    = true;
    public boolean       mMarkerEnabled   = true;
    /**
     * Null until the first animate call; after that it keeps the last animator, whether running or
     * finished.
     */
    public ValueAnimator mAnimator;

    public AvatarProgressCircleView(Context context) {
        super(context);
        init(context);
    }

    public AvatarProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarProgressCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from every constructor after the superclass is built, so getResources works; final,
     * so no subclass override can run during construction.
     */
    public final void init(Context context) {
        mStrokeWidth = 3 * getResources().getDisplayMetrics().density;
        // The ring takes the theme's accent colour.
        TypedValue value = new TypedValue();
        // With resolveRefs true, a colour reference is followed to its value in data; if the theme
        // has no colorAccent the ring falls back to gray.
        int accent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) ? value.data : Color.GRAY;
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(mStrokeWidth);
        // Same hue as the accent but with alpha 0x33 out of 0xFF, so the unfilled track shows
        // faintly behind the progress.
        mBackgroundPaint.setColor(Color.argb(0x33, Color.red(accent), Color.green(accent), Color.blue(accent)));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        // Round caps give the filled arc rounded ends that reach half a stroke past the sweep.
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(accent);
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(accent);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        // The marker line is half as thick as the ring.
        mMarkerPaint.setStrokeWidth(mStrokeWidth / 2);
        mMarkerPaint.setColor(accent);
    }

    public void setProgress(float progress) {
        mProgress = clamp(progress);
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setMarkerProgress(float markerProgress) {
        mMarkerProgress = clamp(markerProgress);
        invalidate();
    }

    public void setProgressVisible(boolean visible) {
        mProgressVisible = visible;
        invalidate();
    }

    public void setThumbEnabled(boolean enabled) {
        mThumbEnabled = enabled;
        invalidate();
    }

    public void setMarkerEnabled(boolean enabled) {
        mMarkerEnabled = enabled;
        invalidate();
    }

    /**
     * Runs an animator from 0 to 1 over duration ms; updateListener turns each value into the
     * progress (see FillRingUpdateListener, which fills the ring up to its target). A running
     * animation is cancelled first.
     */
    public void animate(ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener,
                        float to, long duration) {
        // Cancelling a ValueAnimator also fires onAnimationEnd on the old listener, so that
        // listener must cope with ending early.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The animator always runs from 0 to 1; the update listener turns that value into
        // progress.
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(updateListener);
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops an update listener from calling setProgress on a view that is no longer shown.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The avatar is drawn first, so the ring lies on top of it.
        super.onDraw(canvas);
        if (!mProgressVisible) {
            return;
        }
        // The ring fits the centred square on the smaller side. Example: a 100x80 px view with a 6
        // px stroke gives size 80, bounds 16,6 to 84,74 and radius 34.
        float size = Math.min(getWidth(), getHeight());
        // Insetting by a full stroke keeps the stroke, the thumb of radius mStrokeWidth and the
        // marker's outer end inside the view.
        float inset = mStrokeWidth;
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        mRingBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        // Angles run clockwise from 3 o'clock, so starting at -90 puts progress 0 at the top;
        // progress 0.25 gives a 90° sweep that ends at 3 o'clock.
        canvas.drawArc(mRingBounds, 0, 360, false, mBackgroundPaint);
        float sweep = 360 * mProgress;
        canvas.drawArc(mRingBounds, -90, sweep, false, mProgressPaint);

        float cx = mRingBounds.centerX();
        float cy = mRingBounds.centerY();
        float radius = mRingBounds.width() / 2;
        if (mMarkerEnabled) {
            // Uses the same angle scheme as the arc: markerProgress 0.5 gives 90°, pointing
            // straight down.
            double angle = Math.toRadians(360 * mMarkerProgress - 90);
            // The line spans one stroke width on each side of the ring's centre line.
            float inner = radius - mStrokeWidth;
            float outer = radius + mStrokeWidth;
            canvas.drawLine(cx + (float) (inner * Math.cos(angle)), cy + (float) (inner * Math.sin(angle)),
                    cx + (float) (outer * Math.cos(angle)), cy + (float) (outer * Math.sin(angle)), mMarkerPaint);
        }
        // There is no thumb at progress 0, so an empty ring shows no dot at the top.
        if (mThumbEnabled && mProgress > 0) {
            // The thumb centre sits on the ring's centre line at the end of the sweep.
            double angle = Math.toRadians(sweep - 90);
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                    mStrokeWidth, mThumbPaint);
        }
    }

    /**
     * Keeps values in 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0.
     */
    public static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Fills an AvatarProgressCircleView's ring as its animator runs: the animated value (0 to 1)
     * scales the target progress.
     */
    public static class FillRingUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        /**
         * Both fields are fixed, so a new target needs a new listener.
         */
        public final AvatarProgressCircleView mView;
        public final float                    mTarget;

        public FillRingUpdateListener(AvatarProgressCircleView view, float target) {
            mView = view;
            mTarget = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is a Float because animate builds its animator with ofFloat;
            // target 0.8 at value 0.5 sets progress 0.4, and setProgress clamps the product.
            mView.setProgress(mTarget * (Float) animation.getAnimatedValue());
        }
    }
}
