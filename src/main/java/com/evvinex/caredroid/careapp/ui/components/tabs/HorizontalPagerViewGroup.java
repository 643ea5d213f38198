/*
 * Shows its children as full-size pages laid side by side and lets the user drag or fling between
 * them, always settling on one page. onInterceptTouchEvent takes a gesture away from the children
 * only once it is clearly horizontal. onTouchEvent then scrolls with the finger and, on release,
 * picks a target page by fling velocity or drag distance and calls snapToScreen. snapToScreen
 * stores the target in mNextScreen and starts the Scroller, and computeScroll drives that
 * animation frame by frame; when it ends, computeScroll moves mNextScreen into mCurrentScreen and
 * notifies the switch listener. onScrollChanged reports the left-edge page and its fractional
 * offset on every scroll, and the lock flags turn off all touch handling or movement in one
 * direction.
 */
package com.evvinex.caredroid.careapp.ui.components.tabs;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;

public class HorizontalPagerViewGroup extends ViewGroup
{

    /**
     * Fling threshold before density scaling; the constructor multiplies it by the screen density,
     * so a density of 2.0 gives 1200 pixels per second.
     */
    private static final int SNAP_VELOCITY = 600;

    public OnScreenSwitchListener mOnScreenSwitchListener;
    public OnScreenScrolledListener   mOnScreenScrolledListener;

    public Scroller      mScroller;
    public VelocityTracker mVelocityTracker;

    public int    mCurrentScreen;
    /**
     * Stays -1 until the first completed switch, which lets computeScroll notify the listener even
     * when that first switch lands on the page already current.
     */
    public int    mPreviousScreen   = -1;
    /**
     * -1 means no switch is pending; any other value is the page computeScroll commits once the
     * Scroller finishes.
     */
    public int    mNextScreen       = -1;
    /**
     * Makes the first measure jump straight to mCurrentScreen with no animation.
     */
    public boolean       mFirstLayout = true;
    public float       mLastMotionX;
    public float       mLastMotionY;
    /**
     * Width from the previous measure, compared in onMeasure to detect a resize.
     */
    public int mLastSeenLayoutWidth = -1;

    /**
     * Set once vertical movement passes the slop, so the pager stops intercepting the rest of that
     * gesture.
     */
    private final static int TOUCH_STATE_VERTICAL_SCROLL = -1;
    private final static int TOUCH_STATE_REST = 0;
    private final static int TOUCH_STATE_SCROLLING = 1;

    public int mTouchState = TOUCH_STATE_REST;
    public int mTouchSlop;
    public int mDensityAdjustedSnapVelocity;
    public int mMaximumVelocity;

    /**
     * mLockedLeft blocks dragging or flinging toward lower-index pages and mLockedRight toward
     * higher ones, while mLocked makes both touch handlers ignore every event.
     */
    public boolean mLockedLeft;
    public boolean mLocked;
    public boolean mLockedRight;
    
    public HorizontalPagerViewGroup(final Context context)
    {
        super(context);
        mScroller = new Scroller(getContext());
        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        mDensityAdjustedSnapVelocity = (int) (metrics.density * SNAP_VELOCITY);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }
    
    @Override
    public void computeScroll()
    {
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Requests another frame so computeScroll keeps being called until the animation ends.
            postInvalidate();
        }
        else if (mNextScreen != -1)
        {
            // Must be read before mPreviousScreen is overwritten on the next line.
            final boolean firstSwitch = mPreviousScreen == -1;
            mPreviousScreen = Math.max(0, mCurrentScreen);
            // Clamped to the valid page range, which gives 0 when there are no children.
            mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
            if (mCurrentScreen != mPreviousScreen || firstSwitch)
            {
                if (mOnScreenSwitchListener != null) mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
            }
            // Clearing the target stops later computeScroll calls from committing and notifying
            // again.
            mNextScreen = -1;
        }
    }

    public int getCurrentScreen()
    {
        return mCurrentScreen;
    }

    public int getPreviousScreen()
    {
        return mPreviousScreen;
    }
    
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent eventMotion)
    {

        // Never intercepting leaves every event to the children.
        if (mLocked)
        {
            return false;
        }
        
        boolean fResult = false;
        final int action = eventMotion.getAction();

        switch (action)
        {
            case MotionEvent.ACTION_MOVE:
                // State before this move; interception starts only on a move after the one that
                // first passed the horizontal slop.
                final boolean fXMoved = mTouchState == TOUCH_STATE_SCROLLING;
                final float x = eventMotion.getX();
                if ((int) Math.abs(x - mLastMotionX) > mTouchSlop)
                {
                    mTouchState = TOUCH_STATE_SCROLLING;
                    // The reference X advances only when the slop is passed, so small jitter never
                    // accumulates.
                    mLastMotionX = x;
                }

                final float y = eventMotion.getY();
                // mLastMotionY is only set on ACTION_DOWN, so vertical distance is measured from
                // the down point and, once past the slop, keeps the gesture vertical until it
                // ends.
                if ((int) Math.abs(y - mLastMotionY) > mTouchSlop)
                {
                    fResult = true;
                }

                // Vertical motion beyond the slop marks the gesture as vertical, which
                // overrides the earlier horizontal state.
                if (fResult)
                {
                    mTouchState = TOUCH_STATE_VERTICAL_SCROLL;
                }
                // For example, with a slop of 16, a move 20 px right and 5 px down marks scrolling
                // but returns false; the next move returns true unless the finger has drifted more
                // than 16 px vertically.
                fResult = fXMoved && mTouchState != TOUCH_STATE_VERTICAL_SCROLL;
                break;
            case MotionEvent.ACTION_DOWN :
                // The down event is never intercepted, so the children still receive it.
                mLastMotionY = eventMotion.getY();
                mLastMotionX = eventMotion.getX();
                fResult = false;
                break;
            case MotionEvent.ACTION_CANCEL :
            case MotionEvent.ACTION_UP :
                mTouchState = TOUCH_STATE_REST;
                fResult = false;
                break;
        }

        return fResult;
    }

    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
    {
        // Children are placed left to right at their measured widths and GONE children take no
        // space; with all children visible, page i starts at i times the pager width, which the
        // snap arithmetic assumes.
        int childLeft = 0;
        final int count = getChildCount();

        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE)
            {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Both dimensions must be exact because each child is given the pager's own specs and so
        // becomes exactly one page.
        if (widthMode != MeasureSpec.EXACTLY)
        {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY)
        {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        if (mFirstLayout)
        {
            // The first measure jumps without animation; for example, page 2 at width 1080 gives a
            // scroll of 2160.
            scrollTo(mCurrentScreen * width, 0);
            mFirstLayout = false;
        }
        else if (width != mLastSeenLayoutWidth)
        { // Width has changed
            // After a resize, the current page is realigned with a zero-length Scroller run, which
            // computeScroll applies and then commits through mNextScreen; the new offset uses the
            // default display width rather than the measured width.
            final Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            final int displayWidth = display.getWidth();
            mNextScreen = Math.max(0, Math.min(getCurrentScreen(), getChildCount() - 1));
            final int newX = mNextScreen * displayWidth;
            final int delta = newX - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, 0);
        }

        mLastSeenLayoutWidth = width;
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScreenScrolledListener != null)
        {
            // Offset in page widths from the current page; for example, width 1000, current page 2
            // and scroll 1750 give -0.25, reported as page 1 with offset 0.75.
            final float offset = (l - (float) getMeasuredWidth() * getCurrentScreen()) / getMeasuredWidth();
            // Find the screen at the left edge and the offset from it
            int nextScreenIndex = getCurrentScreen();
            float screenOffset = offset;
            if (offset < 0)
            {
                nextScreenIndex--;
                screenOffset = offset + 1;
            }
            mOnScreenScrolledListener.onPageScrolled(nextScreenIndex, screenOffset);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent eventMotion)
    {
        if (mLocked)
        {
            return false;
        }

        // The tracker is obtained lazily and is only recycled on ACTION_UP after a scrolling
        // gesture.
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(eventMotion);

        final int action = eventMotion.getAction();
        final float x = eventMotion.getX();
        switch (action)
        {
            case MotionEvent.ACTION_MOVE :
                // Unlike the intercept path, vertical movement is not checked here.
                if ((int) Math.abs(x - mLastMotionX) > mTouchSlop)
                {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                if (mTouchState == TOUCH_STATE_SCROLLING)
                {
                    // Scroll to follow the motion event
                    final int deltaX = (int) (mLastMotionX - x);
                    mLastMotionX = x;
                    final int scrollX = getScrollX();
                    if (deltaX < 0 && !mLockedLeft)
                    {
                        if (scrollX > 0)
                        {
                            // Clamped so the scroll position never goes below 0.
                            scrollBy(Math.max(-scrollX, deltaX), 0);
                        }
                    }
                    else if (deltaX > 0 && !mLockedRight)
                    {
                        final View availableToScroll = getChildAt(getChildCount() - 1);
                        if (availableToScroll != null)
                        {
                            // Space left before the last child's right edge reaches the view's
                            // right edge; for example, right edge 3000, scroll 1800 and width 1000
                            // leave 200.
                            final int availableToScrollTo = availableToScroll.getRight() - scrollX - getWidth();
                            if (availableToScrollTo > 0)
                            {
                                scrollBy(Math.min(availableToScrollTo, deltaX), 0);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN :
                if (!mScroller.isFinished()) mScroller.abortAnimation();
                mLastMotionX = x;
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_CANCEL :
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_UP :
                if (mTouchState == TOUCH_STATE_SCROLLING)
                {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second, capped at the system maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    final int velocityX = (int) velocityTracker.getXVelocity();

                    // Positive X velocity means the finger moved right, which targets the previous
                    // page.
                    if (velocityX > mDensityAdjustedSnapVelocity && mCurrentScreen > 0 && !mLockedLeft)
                    {
                        // Fling hard enough to move left
                        snapToScreen(mCurrentScreen - 1, -1);
                    }
                    else if (velocityX < -mDensityAdjustedSnapVelocity && mCurrentScreen < getChildCount() - 1 && !mLockedRight)
                    {
                        // Fling hard enough to move right
                        snapToScreen(mCurrentScreen + 1, -1);
                    }
                    else
                    {
                        // Snap to the neighbour screen if dragged past a quarter of the width, else stay
                        final int width = getWidth();
                        // Drag distance in pixels from the current page's start, not a page index;
                        // for example, width 1000, page 1 and scroll 1300 give 300, which exceeds
                        // a quarter width of 250 and snaps to page 2.
                        final int whichScreen =  getScrollX() - width * mCurrentScreen;
                        if ((whichScreen < 0) && (mCurrentScreen != 0) && (width / 4 < -whichScreen))
                            snapToScreen(mCurrentScreen - 1, -1);
                        else if ((whichScreen > 0) && (mCurrentScreen + 1 != getChildCount()) && (width / 4 < whichScreen))
                            snapToScreen(mCurrentScreen + 1, -1);
                        else
                            snapToScreen(mCurrentScreen, -1);
                    }

                    if (mVelocityTracker != null)
                    {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
                // Reached for ACTION_UP whether or not a snap happened.
                mTouchState = TOUCH_STATE_REST;
        }

        // Consuming every event, including the down, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    public void setCurrentScreen(final int currentScreen, final boolean fAnimated)
    {
        if (fAnimated)
        {
            // Animated changes use a fixed 500 ms duration.
            snapToScreen(currentScreen, 500);
        }
        else
        {
            mPreviousScreen = Math.max(0, mCurrentScreen);
            mCurrentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
            // Once the Scroller is aborted, computeScroll just clears this target: previous and
            // current then match, so no second notification follows.
            mNextScreen = Math.max(0, Math.min(mCurrentScreen, getChildCount() - 1));
            if (!mScroller.isFinished()) mScroller.abortAnimation();
            scrollTo(getWidth() * mCurrentScreen, 0);

            // The non-animated path always notifies, even if the page did not change.
            if (mOnScreenSwitchListener != null) mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
        }
        invalidate();
    }

    public void setLocked(final boolean fIsLocked)
    {
        mLocked = fIsLocked;
        mLockedLeft = fIsLocked;
        mLockedRight = fIsLocked;
    }

    public void setLockedLeft(final boolean fIsLocked)
    {
        // Setting a one-sided lock clears the full lock, so touch handling resumes.
        mLocked = false;
        mLockedLeft = fIsLocked;
    }

    public void setLockedRight(final boolean fIsLocked)
    {
        mLocked = false;
        mLockedRight = fIsLocked;
    }

    public void setOnScreenScrolledListenerListener(final OnScreenScrolledListener listener)
    {
        mOnScreenScrolledListener = listener;
    }

    public void setOnScreenSwitchListener(final OnScreenSwitchListener onScreenSwitchListener)
    {
        mOnScreenSwitchListener = onScreenSwitchListener;
    }

    public final void snapToScreen(final int whichScreen, final int snapPages)
    {
        // The target is clamped to the valid pages before the offset is computed.
        mNextScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        final int newX = getWidth() * mNextScreen;
        final int delta = newX - getScrollX();
        if ((snapPages < 0))
        {
            // A negative snapPages asks for a duration proportional to distance, 500 ms per full
            // page; for example, 500 px at width 1000 takes 250 ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0, (int) ((float) Math.abs(delta) / getWidth() * 500.0F));
        }
        else
        {
            // A non-negative snapPages is used directly as the duration in milliseconds.
            mScroller.startScroll(getScrollX(), 0, delta, 0, snapPages);
        }

        // Invalidation causes computeScroll to run and start stepping the animation.
        invalidate();
    }

    
    //------------------------------
    // Internal classes
    //------------------------------

    public static interface OnScreenScrolledListener
    {
        /**
         * This method will be invoked when the current screen is scrolled.
         * 
         * @param screen Screen position at the left edge.
         * @param screenOffset Offset from {@code screen}, as a fraction of the width.
         */
        public void onPageScrolled(int screen, float screenOffset);
    }

    /**
     * Called from computeScroll after an animated or realigning scroll finishes, and directly by
     * non-animated setCurrentScreen.
     */
    public static interface OnScreenSwitchListener
    {
        /**
         * This method will be invoked when a new screen becomes fully visible.
         * It is not invoked as a result of scrolling past 50% of a new screen.
         * 
         * @param screen Current screen position.
         */
        void onScreenSwitched(int screen);
    }

}
