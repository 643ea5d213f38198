/*
 * Lays out a header and a full-height pane that slides down over it, and moves the pane both by
 * touch and from code. onMeasure picks the second child as the pane; onLayout places the header,
 * sets the slide range and positions the pane from mSlideOffset. Touches are intercepted only for
 * vertical drags that may move the pane, then fed to a ViewDragHelper whose callback clamps,
 * tracks and settles it. openPane, closePane and the animation hooks move the pane through
 * placePane or the helper, and every path reports positions and rest places through
 * PanelSlideCallbacks.
 */
package com.evvinex.caredroid.careapp.ui.view.overlapping;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;

/**
 * A pane (the second child) that slides down over a header (the first child) to uncover it. The
 * pane rests at one of three places: closed (its top at the top of the layout, the header
 * covered), intermediate (its top at the intermediate pinned offset, the header partly shown) and
 * fully open (its top below the whole header; the slide range is the header's height). Vertical
 * drags that start on the capturable view move the pane: down while the pane's scrollable content
 * is at its top, up while the pane is not closed. A release settles on the nearest rest place,
 * or the next one in the fling's direction.
 */
public class OverlappingPaneLayout extends ViewGroup implements NonScrollableEventListener {

    /**
     * Fling speed, in dips per second, past which a release goes on to the next rest place.
     */
    public static final int MIN_FLING_VELOCITY = 400;

    public final ViewDragHelper mDragHelper;
    public final float          mDensity;
    public final int            mTouchSlop;
    /**
     * Scratch rect and location, reused by isInCapturableView on every touch check.
     */
    public final Rect           mTmpRect = new Rect();
    public final int[]          mTmpLocation = new int[2];
    public View                 mSlideableView;
    public View                 mCapturableView;
    public PanelSlideCallbacks  mPanelSlideCallbacks;
    /**
     * How far the pane can slide down, from closed to fully open (the header's height).
     */
    public int                  mSlideRange;
    /**
     * 0 closed, 1 fully open.
     */
    public float                mSlideOffset;
    /**
     * Top of the pane, below the layout's top padding, in the intermediate place.
     */
    public int                  mIntermediatePinnedOffset;
    /**
     * True until the first layout after construction or attach; while it is true the pane is laid
     * out closed and slides are not animated.
     */
    public boolean              mFirstLayout = true;
    /**
     * Where the current gesture went down, in this layout's coordinates; move events measure their
     * drag from here.
     */
    public float                mInitialMotionX;
    public float                mInitialMotionY;

    public OverlappingPaneLayout(Context context) {
        this(context, null);
    }

    public OverlappingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlappingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A sensitivity of 0.5 makes the helper's own touch slop twice the system slop that
        // onInterceptTouchEvent uses.
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
        // Releases slower than this reach the callback as zero speed and settle on the nearest
        // place; at density 2 the threshold is 800 px per second.
        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * mDensity);
    }

    //region external interface
    public void setPanelSlideCallbacks(PanelSlideCallbacks callbacks) {
        mPanelSlideCallbacks = callbacks;
    }

    /**
     * Drags move the pane only when they start on this view (any place in the layout when null).
     */
    public void setCapturableView(View capturableView) {
        mCapturableView = capturableView;
    }

    /**
     * Sets the intermediate place; a pane resting there moves to it.
     */
    public void setIntermediatePinnedOffset(int offset) {
        // The old place is checked before the offset changes. With the pane top at padding + 120
        // and the offset changed from 120 to 200, the pane moves to padding + 200; a pane anywhere
        // else stays put.
        final boolean atIntermediate = !mFirstLayout && mSlideableView != null
                && mSlideableView.getTop() == getPaddingTop() + mIntermediatePinnedOffset;
        mIntermediatePinnedOffset = offset;
        if (atIntermediate) {
            // clampIntermediate keeps the new place between 0 and the slide range.
            placePane(getPaddingTop() + clampIntermediate());
        }
    }

    public boolean isFullyOpen() {
        // With no header the range is 0, and the pane counts neither as open nor as fully open.
        return mSlideRange > 0 && mSlideOffset >= 1f;
    }

    /**
     * Whether the pane is open at all, even partly; false while it rests closed.
     */
    public boolean isOpen() {
        return mSlideRange > 0 && mSlideOffset > 0f;
    }

    /**
     * How far the pane is between the intermediate place (0) and fully open (1); negative above
     * the intermediate place.
     */
    public float getIntermediateSlideOffset() {
        if (mSlideableView == null) {
            return 0f;
        }
        // For example, with slide range 300 and intermediate 120, a pane top offset of 210 gives
        // 90 / 180 = 0.5, and 60 gives -60 / 180 ≈ -0.33.
        final int intermediate = clampIntermediate();
        final int range = mSlideRange - intermediate;
        // An intermediate place at or past the full range leaves no span to divide by.
        if (range <= 0) {
            return 0f;
        }
        return (mSlideableView.getTop() - getPaddingTop() - intermediate) / (float) range;
    }

    /**
     * Slides the pane down to the next rest place: from closed to intermediate, from intermediate
     * to fully open.
     */
    public boolean openPane(boolean animate) {
        final int current = currentTopOffset();
        final int intermediate = clampIntermediate();
        // With the intermediate place at 0, a closed pane is not below it, so the pane goes
        // straight to fully open.
        return slideTo(current < intermediate ? intermediate : mSlideRange, animate);
    }

    /**
     * Slides the pane up to the next rest place: from fully open to intermediate, from
     * intermediate to closed.
     */
    public boolean closePane(boolean animate) {
        final int current = currentTopOffset();
        final int intermediate = clampIntermediate();
        return slideTo(current > intermediate ? intermediate : 0, animate);
    }

    /**
     * Moves the pane to top + the animator's current value (an Int animator of pixels, down
     * being positive), from a pane left/top taken when the animation started. With notify, the
     * slide callback is told.
     */
    public void onSlideAnimationUpdate(boolean notify, int left, int top, ValueAnimator animation) {
        if (mSlideableView == null) {
            return;
        }
        final int value = (Integer) animation.getAnimatedValue();
        // placePane clamps, so a value that would push the pane past closed or fully open stops at
        // that end.
        placePane(top + value);
        if (!notify) {
            // The pane only shows a nudge; its resting offset stays as it was.
            return;
        }
        dispatchOnPanelSlide(mSlideableView);
    }

    /**
     * Settles the pane at top + distance after an animation, telling the callbacks which rest
     * place it reached.
     */
    public void onSlideAnimationEnd(boolean notify, int top, int distance) {
        if (mSlideableView == null) {
            return;
        }
        placePane(top + distance);
        if (notify) {
            dispatchOnPanelSlide(mSlideableView);
        }
        // The rest state is reported even without notify, so the callbacks learn where the pane
        // ended.
        dispatchRestState();
    }
    //endregion

    //region layout
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the sizes in the specs are used, whatever their mode; under an AT_MOST spec the
        // layout takes the whole available size.
        setMeasuredDimension(width, height);
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        // The pane is chosen here, so before the first measure it is null and every method that
        // needs it returns early. Only the first two children are ever measured and laid out.
        mSlideableView = getChildCount() > 1 ? getChildAt(1) : null;
        if (getChildCount() > 0) {
            // The header takes the height its layout gives it, else the height it wants; the pane the whole height.
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST), 0, getChildAt(0).getLayoutParams().height));
        }
        if (mSlideableView != null) {
            mSlideableView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        if (getChildCount() > 0) {
            final View header = getChildAt(0);
            header.layout(left, top, left + header.getMeasuredWidth(), top + header.getMeasuredHeight());
            // The header's measured height is the slide range, so fully open puts the pane's top
            // just below the header.
            mSlideRange = header.getMeasuredHeight();
        }
        if (mSlideableView != null) {
            // After the first layout, the pane goes back to where its slide offset says, because
            // placePane moves it without a layout. For example, offset 0.5 with a 301 px range
            // gives round(150.5) = 151.
            final int offset = mFirstLayout ? 0 : Math.round(mSlideOffset * mSlideRange);
            final int paneTop = top + offset;
            mSlideableView.layout(left, paneTop, left + mSlideableView.getMeasuredWidth(),
                    paneTop + mSlideableView.getMeasuredHeight());
        }
        mFirstLayout = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached layout lays out its pane closed again.
        mFirstLayout = true;
    }
    //endregion

    //region touch
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSlideableView == null || !isEnabled()) {
            // Cancelling drops any gesture the helper was tracking, so it starts fresh when events
            // come again.
            mDragHelper.cancel();
            return false;
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mDragHelper.cancel();
            return false;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionX = x;
            mInitialMotionY = y;
            // The down event always reaches the helper so it knows the pointer; the layout
            // intercepts only if the helper has captured a view from it.
            return mDragHelper.shouldInterceptTouchEvent(ev) && mDragHelper.getCapturedView() != null;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            final float dx = x - mInitialMotionX;
            final float dy = y - mInitialMotionY;
            // A move qualifies once its vertical travel is beyond the slop and exceeds its
            // horizontal travel, and the gesture started on the capturable view. For example, dy =
            // 30 and dx = 10 with a slop of 16 qualifies.
            if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)
                    && isInCapturableView((int) mInitialMotionX, (int) mInitialMotionY)) {
                final boolean down = dy > 0;
                final boolean unscrolled = mPanelSlideCallbacks == null || mPanelSlideCallbacks.isScrollableChildUnscrolled();
                // A downward drag is taken only while the content is at its top and the pane is
                // not fully open, and an upward drag only while the pane is not closed; every
                // other drag stays with the content.
                if ((down && unscrolled && currentTopOffset() < mSlideRange) || (!down && currentTopOffset() > 0)) {
                    // Capturing with the first pointer's id hands the gesture to the helper, and
                    // returning true sends the rest of it to onTouchEvent.
                    mDragHelper.captureChildView(mSlideableView, ev.getPointerId(0));
                    return true;
                }
            }
            // Moves that are not taken still feed the helper, so its tracking stays current.
            mDragHelper.shouldInterceptTouchEvent(ev);
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev) && mDragHelper.getCapturedView() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSlideableView == null || !isEnabled()) {
            return super.onTouchEvent(ev);
        }
        mDragHelper.processTouchEvent(ev);
        // Returning true keeps the rest of the gesture's events coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame advances a running settle; true means it has further to go, so another frame
        // is requested.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public boolean isInCapturableView(int x, int y) {
        if (mCapturableView == null) {
            return true;
        }
        mCapturableView.getGlobalVisibleRect(mTmpRect);
        getLocationInWindow(mTmpLocation);
        // The touch point is local to this layout, so the layout's window position is added before
        // testing it against the view's visible rect.
        return mTmpRect.contains(mTmpLocation[0] + x, mTmpLocation[1] + y);
    }
    //endregion

    //region internals
    public int clampIntermediate() {
        // For example, with range 300 an offset of 500 gives 300 and -20 gives 0.
        return Math.max(0, Math.min(mSlideRange, mIntermediatePinnedOffset));
    }

    public int currentTopOffset() {
        return mSlideableView == null ? 0 : mSlideableView.getTop() - getPaddingTop();
    }

    public void placePane(int top) {
        // The top is kept between padding (closed) and padding + range (fully open), and the pane
        // is shifted by the difference without a new layout.
        final int clamped = Math.max(getPaddingTop(), Math.min(getPaddingTop() + mSlideRange, top));
        ViewCompat.offsetTopAndBottom(mSlideableView, clamped - mSlideableView.getTop());
        updateSlideOffset();
        invalidate();
    }

    public void updateSlideOffset() {
        // For example, a pane 150 px down a 300 px range gives 0.5; with no range the offset is 0.
        mSlideOffset = mSlideRange == 0 ? 0f : currentTopOffset() / (float) mSlideRange;
    }

    public boolean slideTo(int offset, boolean animate) {
        if (mSlideableView == null) {
            return false;
        }
        final int top = getPaddingTop() + offset;
        if (animate && !mFirstLayout) {
            // The helper returns false when the pane is already there; no settle then runs, so the
            // rest state is reported here instead.
            if (mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), top)) {
                ViewCompat.postInvalidateOnAnimation(this);
                return true;
            }
            dispatchRestState();
            return false;
        }
        placePane(top);
        dispatchOnPanelSlide(mSlideableView);
        dispatchRestState();
        return true;
    }

    public void dispatchOnPanelSlide(View panel) {
        if (mPanelSlideCallbacks != null) {
            mPanelSlideCallbacks.onPanelSlide(panel, mSlideOffset);
        }
    }

    /**
     * Tells the callbacks the rest place the pane is at, if it is at one.
     */
    public void dispatchRestState() {
        if (mPanelSlideCallbacks == null || mSlideableView == null) {
            return;
        }
        final int offset = currentTopOffset();
        // Closed is tested first, so with no header (range 0) the pane reports closed; a pane
        // between rest places reports nothing.
        if (offset <= 0) {
            mPanelSlideCallbacks.onPanelClosed(mSlideableView);
        } else if (offset >= mSlideRange) {
            mPanelSlideCallbacks.onPanelOpened(mSlideableView);
        } else if (offset == clampIntermediate()) {
            mPanelSlideCallbacks.onPanelIntermediate(mSlideableView);
        }
    }

    public class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the pane can be captured; the header never moves.
            return child == mSlideableView;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Idle follows the end of a drag or settle, so this reports the place where the pane
            // came to rest.
            if (state == ViewDragHelper.STATE_IDLE) {
                updateSlideOffset();
                dispatchRestState();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Called on every step of a drag or settle, keeping mSlideOffset, which the next
            // layout reads, in step with the pane.
            updateSlideOffset();
            dispatchOnPanelSlide(changedView);
            invalidate();
        }

        /**
         * Settles on the nearest rest place, or on the next one in the direction of a fling; a
         * fling up from the intermediate or closed place hands its speed to the pane's content.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            final int offset = currentTopOffset();
            final int intermediate = clampIntermediate();
            // With range 300 and intermediate 120, a release at offset 200 goes to 300 when flung
            // down and to 120 when flung up. At zero speed it also goes to 120, since |120 - 200|
            // = 80 is less than |300 - 200| = 100.
            final int[] rests = {0, intermediate, mSlideRange};
            int target;
            if (yvel > 0) {
                target = mSlideRange;
                for (int rest : rests) {
                    // A pane already fully open keeps the default of the full range.
                    if (rest > offset) {
                        target = rest;
                        break;
                    }
                }
            } else if (yvel < 0) {
                target = 0;
                for (int i = rests.length - 1; i >= 0; i--) {
                    if (rests[i] < offset) {
                        target = rests[i];
                        break;
                    }
                }
                // Only a fling that ends closed passes its speed on; yvel is negative upward, so
                // -1500 becomes 1500.
                if (target == 0 && mPanelSlideCallbacks != null) {
                    mPanelSlideCallbacks.onPanelFlingReachesEdge(-(int) yvel);
                }
            } else {
                target = rests[0];
                for (int rest : rests) {
                    // The strict comparison gives a tie to the rest place earlier in the list, the
                    // one nearer closed.
                    if (Math.abs(rest - offset) < Math.abs(target - offset)) {
                        target = rest;
                    }
                }
            }
            // The settle then runs frame by frame through computeScroll.
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), getPaddingTop() + target);
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return mSlideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(getPaddingTop(), Math.min(getPaddingTop() + mSlideRange, top));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeping the current left means the pane moves only vertically.
            return child.getLeft();
        }
    }
    //endregion

    /**
     * Told how the pane slides and where it comes to rest.
     */
    public interface PanelSlideCallbacks {
        /**
         * @param slideOffset 0 closed, 1 fully open
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);

        void onPanelIntermediate(View panel);

        /**
         * A fling that closed the pane goes on in its content.
         *
         * @param velocity the fling's speed, in pixels per second, positive upward
         */
        void onPanelFlingReachesEdge(int velocity);

        /**
         * @return whether the pane's scrollable content is scrolled to its top
         */
        boolean isScrollableChildUnscrolled();
    }
}
