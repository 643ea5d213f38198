/*
 * Wraps its first child, moves it down as the finger pulls, and draws a SwipeProgressBar in a
 * strip across the top. onInterceptTouchEvent claims a downward drag past the touch slop only when
 * the child is at its top; onTouchEvent then turns the pull into the bar's trigger percentage and
 * the child's offset. A release past getTriggerDistance sets refreshing and calls the listener,
 * and the child slides back in every case. While mRefreshing is true both touch methods return
 * false, so pulls are ignored until setRefreshing(false).
 */
package com.evvinex.caredroid.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Pull-to-refresh around one child (the target). Pulling down while the target is scrolled to
 * its top moves the target down with the finger and grows the SwipeProgressBar along the top;
 * releasing past the trigger distance starts the refresh (the bar runs and OnRefreshListener is
 * called) and the target slides back. setRefreshing(false) stops the bar.
 */
public class SwipeRefreshLayout extends ViewGroup {

    /**
     * Pull needed to refresh, as a share of the layout's height, capped at MAX_TRIGGER_DP.
     */
    public static final float TRIGGER_FRACTION = 0.6f;
    public static final int   MAX_TRIGGER_DP   = 120;
    public static final int   BAR_HEIGHT_DP    = 4;
    /**
     * The target moves half as far as the finger.
     */
    public static final float DRAG_RATE        = 0.5f;
    public static final int   RETURN_DURATION_MS = 300;

    public SwipeProgressBar   mProgressBar;
    public View               mTarget;
    public OnRefreshListener  mListener;
    public boolean            mRefreshing;
    public boolean            mIsBeingDragged;
    public float              mInitialMotionY;
    /**
     * The target's current offset from its laid-out top. setTargetOffsetTop moves the target by
     * the difference, and onLayout adds the offset back, so a relayout in the middle of a drag
     * keeps the target displaced.
     */
    public int                mCurrentTargetOffsetTop;
    public final int          mTouchSlop;
    public final int          mProgressBarHeight;
    public final float        mMaxTriggerDistance;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // These pixel sizes are fixed at construction from the screen density. At density 2, for
        // example, the bar is 8 px tall and the trigger is at most 240 px.
        final float density = getResources().getDisplayMetrics().density;
        mProgressBarHeight = (int) (BAR_HEIGHT_DP * density);
        mMaxTriggerDistance = MAX_TRIGGER_DP * density;
        mProgressBar = new SwipeProgressBar(this);
        // A ViewGroup that will not draw skips draw() and only dispatches to its children; without
        // this call the bar drawn in draw() would never appear.
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows or stops the running bar; it does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        // Only a change acts, so repeated calls do not restart the bar's sweep.
        if (mRefreshing != refreshing) {
            ensureTarget();
            mRefreshing = refreshing;
            if (refreshing) {
                mProgressBar.start();
            } else {
                mProgressBar.stop();
            }
        }
    }

    /**
     * Finds the target: the first child that is not the progress bar (this layout has one child).
     */
    public void ensureTarget() {
        if (mTarget == null && getChildCount() > 0) {
            mTarget = getChildAt(0);
        }
    }

    /**
     * @return whether the target can still scroll towards its top; if so, pulls scroll it.
     */
    public boolean canChildScrollUp() {
        ensureTarget();
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // A child that can still scroll up keeps the gesture, and so does every gesture made
        // during a refresh.
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialMotionY > mTouchSlop) {
                    mIsBeingDragged = true;
                    // Moving the start point by the slop makes the pull count from where the drag
                    // was recognized, so the target does not jump by the slop on the first move.
                    mInitialMotionY += mTouchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Once this returns true, the following events go to onTouchEvent instead of the child.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = ev.getY();
                // This runs only when no child took the down event. Claiming it only while the
                // child is at its top lets this layout receive the moves that follow.
                return !canChildScrollUp();
            case MotionEvent.ACTION_MOVE: {
                // Upward movement counts as no pull. For example, a 240 px trigger and a 300 px
                // pull give a percentage of 1.25, which the bar clamps, and an offset of min(150,
                // 240) = 150.
                final float pulled = Math.max(0, ev.getY() - mInitialMotionY);
                mIsBeingDragged = true;
                mProgressBar.setTriggerPercentage(pulled / getTriggerDistance());
                setTargetOffsetTop((int) Math.min(pulled * DRAG_RATE, getTriggerDistance()));
                return true;
            }
            case MotionEvent.ACTION_UP: {
                final float pulled = ev.getY() - mInitialMotionY;
                mIsBeingDragged = false;
                mProgressBar.setTriggerPercentage(0);
                // The check uses the raw finger distance, not the halved offset, so with a 240 px
                // trigger the target has moved only 120 px when the release triggers.
                if (pulled >= getTriggerDistance()) {
                    // setRefreshing comes first, so the bar is already running when the listener
                    // is called.
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                // The target slides back whether or not the refresh was triggered.
                animateTargetBack();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mProgressBar.setTriggerPercentage(0);
                animateTargetBack();
                return true;
        }
        // Other actions, such as extra pointers, are still consumed.
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // Keeps the pull working over children that ask not to be intercepted.
    }

    public float getTriggerDistance() {
        // For example, a 300 px tall layout gives 180 px, and a 1000 px layout at density 2 gives
        // min(600, 240) = 240 px. The distance is 0 before the first layout.
        return Math.min(getHeight() * TRIGGER_FRACTION, mMaxTriggerDistance);
    }

    public void setTargetOffsetTop(int offsetTop) {
        ensureTarget();
        if (mTarget != null) {
            // offsetTopAndBottom takes a delta, so going from 150 to 100 moves the target by -50.
            mTarget.offsetTopAndBottom(offsetTop - mCurrentTargetOffsetTop);
            mCurrentTargetOffsetTop = offsetTop;
            invalidate();
        }
    }

    public void animateTargetBack() {
        ensureTarget();
        // There is nothing to animate when the target is already at rest.
        if (mTarget != null && mCurrentTargetOffsetTop != 0) {
            final int from = mCurrentTargetOffsetTop;
            android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(from, 0);
            animator.setDuration(RETURN_DURATION_MS);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                    // Each frame goes through setTargetOffsetTop, so the stored offset ends at 0.
                    setTargetOffsetTop((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
        super.draw(canvas);
        // The bar is drawn after the children, so it covers the top of the target.
        mProgressBar.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // The bar always spans the full width at the top and ignores padding.
        mProgressBar.setBounds(0, 0, width, mProgressBarHeight);
        ensureTarget();
        if (mTarget == null) {
            return;
        }
        final int childLeft = getPaddingLeft();
        final int childTop = mCurrentTargetOffsetTop + getPaddingTop();
        mTarget.layout(childLeft, childTop, width - getPaddingRight(), childTop + height - getPaddingTop() - getPaddingBottom());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (mTarget != null) {
            // The target gets exactly this layout's size less padding, whatever its own layout
            // params ask for.
            mTarget.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Told when a pull has asked for a refresh.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
