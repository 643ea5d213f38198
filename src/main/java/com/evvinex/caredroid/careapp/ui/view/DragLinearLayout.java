/*
 * Runs a touch state machine over three fields: idle when mDetecting and mDragging are false,
 * detecting once a handle's listener calls startDetectingDrag, dragging after startDrag, and idle
 * again after stopDrag. Both onInterceptTouchEvent and onTouchEvent can start the drag, so it
 * works whether a child or the layout took the down event. While dragging, onDrag moves the child
 * by translation, and swap reorders the real children and their mDraggableChildren entries
 * together so the indexes keep matching. Callers must fill mDraggableChildren by index and give
 * each draggable child's handle a DragHandleOnTouchListener.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout whose draggable children can be reordered by dragging. A child is
 * draggable when mDraggableChildren holds a DraggableChild at its index and its drag handle has a
 * DragHandleOnTouchListener. A touch that goes down on the handle and moves past the touch slop
 * lifts the child: it follows the finger and trades places with a draggable neighbour once it
 * passes the neighbour's middle; on release it settles into its new slot.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * Drag state of the draggable child at each index.
     */
    public final SparseArray<DraggableChild> mDraggableChildren = new SparseArray<>();

    /**
     * Vertical distance in pixels, scaled for the screen, that a finger must move before a touch
     * counts as a drag.
     */
    public final int     mTouchSlop;
    /**
     * The child being detected or dragged; null when idle.
     */
    public View          mDragView;
    public boolean       mDetecting;
    public boolean       mDragging;
    /**
     * Y of the down event in this layout's coordinates, shifted by a neighbour's height on each
     * swap so that y minus mDownY stays the offset from the child's current slot.
     */
    public float         mDownY;
    public LayoutTransition mSavedLayoutTransition;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Remembers the child whose handle was touched; the drag starts once the touch moves.
     */
    public void startDetectingDrag(View child) {
        // A handle touched during a drag is ignored.
        if (mDragging) {
            return;
        }
        final int index = indexOfChild(child);
        // Views that aren't direct children, and children without a DraggableChild, never start
        // detection.
        if (index < 0 || mDraggableChildren.get(index) == null) {
            return;
        }
        // Ends a settle animation left from an earlier drag, snapping the child to translation 0
        // before it is grabbed again.
        mDraggableChildren.get(index).endExistingAnimation();
        mDragView = child;
        mDetecting = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Intercept sees the down before any child, so mDownY is set even when a handle
                // consumes the event.
                mDownY = event.getY();
                // Returns false when idle, so the down reaches the children and the handle
                // listener.
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child, which gets
                // ACTION_CANCEL; later events arrive in onTouchEvent.
                if (mDetecting && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    startDrag();
                    return true;
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap on a handle without movement ends here and clears detection.
                if (!mDragging) {
                    mDetecting = false;
                    mDragView = null;
                }
                return mDragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                // The layout claims the gesture only when a handle has begun detection and no
                // child consumed the down.
                return mDetecting;
            case MotionEvent.ACTION_MOVE:
                // Same slop test as in intercept, for gestures that reach this method directly.
                if (!mDragging && mDetecting && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    // For example, a down at 200 with the finger now at 281 gives an offset of 81.
                    onDrag(event.getY() - mDownY);
                }
                return mDetecting || mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends detection or starts the settle animation; returns true because the layout
                // owns this gesture.
                stopDrag();
                return true;
        }
        return false;
    }

    public void startDrag() {
        mDragging = true;
        mDetecting = false;
        // Slot changes are instant while dragging; the saved transition comes back at the end.
        mSavedLayoutTransition = getLayoutTransition();
        setLayoutTransition(null);
        // Clears the pressed highlight the child showed since the down touch.
        mDragView.setPressed(false);
        // Keeps an enclosing parent, such as a scrolling one, from taking over the vertical
        // movement.
        getParent().requestDisallowInterceptTouchEvent(true);
        mDragView.bringToFront();
    }

    /**
     * @param offset how far the finger moved from where it went down
     */
    public void onDrag(float offset) {
        // Translation moves only the drawing; the child's slot stays the same until swap.
        mDragView.setTranslationY(offset);
        final int index = indexOfChild(mDragView);
        // The dragged child's visual centre.
        final float middle = mDragView.getTop() + offset + mDragView.getHeight() / 2f;

        final View above = index > 0 ? getChildAt(index - 1) : null;
        final View below = index < getChildCount() - 1 ? getChildAt(index + 1) : null;
        // A swap needs the centre to pass the neighbour's centre and the neighbour to be
        // draggable, so children that can't be dragged block the way; at most one swap happens per
        // move event.
        if (below != null && mDraggableChildren.get(index + 1) != null
                && middle > below.getTop() + below.getHeight() / 2f) {
            // Example: a 100 px child at top 0 dragged by 81 has centre 131, past the 130 centre
            // of a 60 px neighbour at top 100; after the swap its top is 60, translation 81 - 60 =
            // 21 keeps it drawn at 81, and mDownY grows by 60.
            swap(index, index + 1);
            // The child moved down by the neighbour's height; the finger still holds it.
            mDownY += below.getHeight();
            mDragView.setTranslationY(offset - below.getHeight());
        } else if (above != null && mDraggableChildren.get(index - 1) != null
                && middle < above.getTop() + above.getHeight() / 2f) {
            // Mirror of the downward case: the child moves up by the neighbour's height, so mDownY
            // and the translation shift the other way.
            swap(index, index - 1);
            mDownY -= above.getHeight();
            mDragView.setTranslationY(offset + above.getHeight());
        }
    }

    /**
     * Moves the neighbour at other into the dragged child's slot, index.
     */
    public void swap(int index, int other) {
        final View neighbour = getChildAt(other);
        // Removing the neighbour and re-adding it at index works in both directions: with other =
        // index + 1 it lands before the dragged child, and with other = index - 1 after it,
        // because the removal shifts the dragged child down one index.
        removeViewAt(other);
        addView(neighbour, index);
        // The map entries follow their views, so each DraggableChild stays with its own child.
        final DraggableChild dragged = mDraggableChildren.get(index);
        mDraggableChildren.put(index, mDraggableChildren.get(other));
        mDraggableChildren.put(other, dragged);
        // Lays the children out in their new slots now, so the next move measures them there.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    public void stopDrag() {
        mDetecting = false;
        // No drag was started, so only detection is cleared.
        if (!mDragging) {
            mDragView = null;
            return;
        }
        mDragging = false;
        final View view = mDragView;
        mDragView = null;
        final int index = indexOfChild(view);
        // Animates over 150 ms from where the child is drawn back to its slot, where the last swap
        // already placed it.
        final ValueAnimator settle = ValueAnimator.ofFloat(view.getTranslationY(), 0f);
        settle.setDuration(150);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        // Kept on the child's entry so startDetectingDrag can end it if the child is grabbed again
        // while settling.
        final DraggableChild child = mDraggableChildren.get(index);
        if (child != null) {
            child.mSwapAnimation = settle;
        }
        settle.start();
        // Restores the transition saved in startDrag, so later layout changes animate as before.
        setLayoutTransition(mSavedLayoutTransition);
        mSavedLayoutTransition = null;
    }

    /**
     * The drag state of one draggable child: the animation settling it, if one runs.
     */
    public class DraggableChild {

        /**
         * The running settle animator, or null.
         */
        public ValueAnimator mSwapAnimation;

        /**
         * As an inner class it needs an enclosing layout instance, e.g. layout.new
         * DraggableChild(null).
         */
        public DraggableChild(ValueAnimator swapAnimation) {
            mSwapAnimation = swapAnimation;
        }

        public void endExistingAnimation() {
            if (mSwapAnimation != null) {
                // end jumps the animator to its final value, so the child's translation becomes 0
                // at once.
                mSwapAnimation.end();
                mSwapAnimation = null;
            }
        }
    }

    /**
     * Set on a draggable child's drag handle: a touch going down on it may start a drag of view.
     */
    public class DragHandleOnTouchListener implements View.OnTouchListener {

        /**
         * The draggable child itself, which may differ from the handle view this listener is set
         * on.
         */
        public final View mView;

        public DragHandleOnTouchListener(View view) {
            mView = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the down matters here; later events are handled by the layout's own touch
            // methods.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startDetectingDrag(mView);
            }
            // Returns false, so the handle still receives the down in its own onTouchEvent.
            return false;
        }
    }
}
