/*
 * A FrameLayout that listens to an AbsListView's scrolling. It slides a bottom-anchored view and a
 * top view out of sight when the list scrolls down, and back in when it scrolls up. onScroll does
 * nothing until onScrollStateChanged has stored a state. After that, it compares the current first
 * visible item and visible count with the previous call's values to pick a direction. It then
 * calls the show and hide methods. Each of these measures its view, posts a translateY animation
 * and flips the mIsShowing flag kept in that view's Info object. A lock flag in the same object
 * keeps scrolling from changing that view.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class QuickReturnLayout extends FrameLayout implements AbsListView.OnScrollListener {

    /**
     * Starts at MAX_VALUE so that on the first counted scroll any real index is smaller, and the
     * "scrolling up" branch shows the views.
     */
    public int mLastFirstVisibleItem = Integer.MAX_VALUE;
    public int mLastVisibleItemCount = Integer.MAX_VALUE;
    /**
     * MIN_VALUE means no scroll state has arrived yet, and onScroll ignores every callback until
     * onScrollStateChanged replaces it.
     */
    public int mScrollState = Integer.MIN_VALUE;

    public QuickReturnBottomViewInfo mQuickReturnBottomViewInfo;
    public QuickReturnTopViewInfo mQuickReturnTopViewInfo;
    /**
     * Vertical container for top views, added as a child once inflation finishes.
     */
    public LinearLayout mTopViewsContainer;

    public QuickReturnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTopViewsContainer = new LinearLayout(getContext());
        mTopViewsContainer.setOrientation(LinearLayout.VERTICAL);
        mQuickReturnTopViewInfo = new QuickReturnTopViewInfo();
        // Both views get the same short animation duration, read from ViewUtils.
        mQuickReturnTopViewInfo.mAnimationDuration = ViewUtils.getShortAnimTime(getContext());
        mQuickReturnBottomViewInfo = new QuickReturnBottomViewInfo();
        mQuickReturnBottomViewInfo.mAnimationDuration = ViewUtils.getShortAnimTime(getContext());
    }

    /**
     * Each padding helper clamps its side's padding to zero or more, so a negative padding reads
     * as 0.
     */
    private int getPaddingBottomWithForeground() {
        return Math.max(getPaddingBottom(), 0);
    }

    private int getPaddingLeftWithForeground() {
        return Math.max(getPaddingLeft(), 0);
    }

    private int getPaddingRightWithForeground() {
        return Math.max(getPaddingRight(), 0);
    }

    private int getPaddingTopWithForeground() {
        return Math.max(getPaddingTop(), 0);
    }

    /**
     * Inflates with no parent and pins the view to the bottom-right at wrap_content size. It is
     * marked showing because it starts at its laid-out, untranslated position.
     */
    public View attachQuickReturnToBottom(int resId) {
        final View view = CareDroidTheme.from(getContext()).inflate(resId, null);
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        mQuickReturnBottomViewInfo.mView = view;
        mQuickReturnBottomViewInfo.mIsShowing = true;
        return view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findQuickReturnBottomView(int resId) {
        // The cast is unchecked, so asking for the wrong T fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) mQuickReturnBottomViewInfo.mView.findViewById(resId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getQuickReturnBottomView() {
        return (T) mQuickReturnBottomViewInfo.mView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getQuickReturnTopView() {
        return (T) mQuickReturnTopViewInfo.mView;
    }

    public void hideQuickReturnBottomView() {
        if (mQuickReturnBottomViewInfo.mView == null) {
            return;
        }
        if (mQuickReturnBottomViewInfo.mIsShowing) {
            // Hide the Quick Return
            mQuickReturnBottomViewInfo.mView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            final int height = mQuickReturnBottomViewInfo.mView.getMeasuredHeight();
            // At zero height no animation runs, yet mIsShowing is still cleared below, so the flag
            // and the view's position can differ.
            if (height > 0) {
                // Posting starts the animator later on the view's queue. The height used is the
                // one measured now. For height 120, translateY goes from 0 to 120, moving the view
                // exactly below its bottom-anchored spot.
                mQuickReturnBottomViewInfo.mView.post(new Runnable() {
                    @Override
                    public void run() {
                        mQuickReturnBottomViewInfo.mAnimator = ViewUtils.translateYAnimator(mQuickReturnBottomViewInfo.mView,
                                mQuickReturnBottomViewInfo.mAnimationDuration, 0, height);
                        mQuickReturnBottomViewInfo.mAnimator.start();
                    }
                });
            }
            mQuickReturnBottomViewInfo.mIsShowing = false;
        }
        // Hiding always clears the lock, so later scrolling can show the view again.
        setQuickReturnBottomViewLocked(false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Added after the inflated children, so it draws above them across the full width.
        addView(mTopViewsContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll callbacks that arrive before any state change are dropped without updating the
        // stored positions.
        if (mScrollState == Integer.MIN_VALUE) {
            return;
        }
        // Direction rules, the same for both views: first item 4 then 6 hides; 4 then 3 shows;
        // still 4 with the count dropping from 8 to 7 shows; no change leaves the view alone. When
        // every item is visible, the view is shown whatever the direction.
        if (!mQuickReturnTopViewInfo.mIsLocked) {
            // Top stuff
            if (totalItemCount == visibleItemCount) {
                showQuickReturnTopView();
            } else if (mLastFirstVisibleItem > firstVisibleItem) {
                // Show if scrolling up
                showQuickReturnTopView();
            } else if (mLastFirstVisibleItem < firstVisibleItem) {
                // Hide if scrolling down
                hideQuickReturnTopView();
            } else if (mLastVisibleItemCount > visibleItemCount) {
                // Show if scrolling up
                showQuickReturnTopView();
            }
        }
        // The bottom view is checked against the same previous values as the top view, since they
        // are only updated afterwards.
        if (!mQuickReturnBottomViewInfo.mIsLocked) {
            // Bottom stuff
            if (totalItemCount == visibleItemCount) {
                showQuickReturnBottomView(false);
            } else if (mLastFirstVisibleItem > firstVisibleItem) {
                // Show if scrolling up
                showQuickReturnBottomView(false);
            } else if (mLastFirstVisibleItem < firstVisibleItem) {
                // Hide if scrolling down
                hideQuickReturnBottomView();
            } else if (mLastVisibleItemCount > visibleItemCount) {
                // Show if scrolling up
                showQuickReturnBottomView(false);
            }
        }
        // Stored after both views have decided, so each compares against the same previous call.
        mLastFirstVisibleItem = firstVisibleItem;
        mLastVisibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any real state, idle included, enables onScroll, because only MIN_VALUE blocks it.
        mScrollState = scrollState;
    }

    public void setQuickReturnBottomViewListener(QuickReturnBottomViewListener listener) {
        // A null listener becomes the shared Fallback, so this setter never leaves mListener null.
        mQuickReturnBottomViewInfo.mListener = listener == null ? QuickReturnBottomViewListener.Fallback.INSTANCE
                : listener;
    }

    public void setQuickReturnBottomViewLocked(boolean lock) {
        // While locked, onScroll leaves the view alone. Explicit show and hide calls still act,
        // and hide clears the lock.
        mQuickReturnBottomViewInfo.mIsLocked = lock;
    }

    public void setQuickReturnTopViewListener(QuickReturnTopViewListener listener) {
        mQuickReturnTopViewInfo.mListener = listener == null ? QuickReturnTopViewListener.Fallback.INSTANCE : listener;
    }

    public void setQuickReturnTopViewLocked(boolean lock) {
        mQuickReturnTopViewInfo.mIsLocked = lock;
    }

    /**
     * With unlock true the lock is cleared before showing. onScroll passes false, so a lock set by
     * a caller survives scroll-driven shows.
     */
    public void showQuickReturnBottomView(boolean unlock) {
        if (mQuickReturnBottomViewInfo.mView == null) {
            return;
        }
        if (unlock) {
            setQuickReturnBottomViewLocked(false);
        }
        if (!mQuickReturnBottomViewInfo.mIsShowing) {
            mQuickReturnBottomViewInfo.mView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            final int height = mQuickReturnBottomViewInfo.mView.getMeasuredHeight();
            if (height > 0) {
                mQuickReturnBottomViewInfo.mView.post(new Runnable() {
                    @Override
                    public void run() {
                        mQuickReturnBottomViewInfo.mAnimator = ViewUtils.translateYAnimator(mQuickReturnBottomViewInfo.mView,
                                mQuickReturnBottomViewInfo.mAnimationDuration, height, 0);
                        mQuickReturnBottomViewInfo.mAnimator.start();
                    }
                });
            }
            mQuickReturnBottomViewInfo.mIsShowing = true;
        }
    }

    /**
     * Unlike showQuickReturnBottomView, this never touches the lock.
     */
    public void showQuickReturnTopView() {
        if (mQuickReturnTopViewInfo.mView == null) {
            return;
        }
        if (!mQuickReturnTopViewInfo.mIsShowing) {
            mQuickReturnTopViewInfo.mView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            final int height = mQuickReturnTopViewInfo.mView.getMeasuredHeight();
            if (height > 0) {
                mQuickReturnTopViewInfo.mView.post(new Runnable() {
                    @Override
                    public void run() {
                        mQuickReturnTopViewInfo.mAnimator = ViewUtils.translateYAnimator(mQuickReturnTopViewInfo.mView,
                                mQuickReturnTopViewInfo.mAnimationDuration, -height, 0);
                        mQuickReturnTopViewInfo.mAnimator.start();
                    }
                });
            }
            mQuickReturnTopViewInfo.mIsShowing = true;
        }
    }

    /**
     * Package-private. Like hideQuickReturnBottomView, it clears the lock after hiding.
     */
    void hideQuickReturnTopView() {
        if (mQuickReturnTopViewInfo.mView == null) {
            return;
        }
        if (mQuickReturnTopViewInfo.mIsShowing) {
            mQuickReturnTopViewInfo.mView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            final int height = mQuickReturnTopViewInfo.mView.getMeasuredHeight();
            if (height > 0) {
                mQuickReturnTopViewInfo.mView.post(new Runnable() {
                    @Override
                    public void run() {
                        mQuickReturnTopViewInfo.mAnimator = ViewUtils.translateYAnimator(mQuickReturnTopViewInfo.mView,
                                mQuickReturnTopViewInfo.mAnimationDuration, 0, -height);
                        mQuickReturnTopViewInfo.mAnimator.start();
                    }
                });
            }
            mQuickReturnTopViewInfo.mIsShowing = false;
        }
        setQuickReturnTopViewLocked(false);
    }

    /**
     * Adds a listener to the shared Info state (view, showing and locked flags, animator,
     * duration), defaulting to the Fallback instance.
     */
    public static class QuickReturnBottomViewInfo extends QuickReturnView.Info {
        public QuickReturnBottomViewListener mListener = QuickReturnBottomViewListener.Fallback.INSTANCE;
    }

    public interface QuickReturnBottomViewListener {
        /**
         * Declares no methods and serves as a shared do-nothing listener, so the field is never
         * null.
         */
        class Fallback implements QuickReturnBottomViewListener {

            public static final QuickReturnBottomViewListener INSTANCE = new Fallback();

        }
    }

    /**
     * Same as the bottom Info, but typed for the top view's listener.
     */
    public static class QuickReturnTopViewInfo extends QuickReturnView.Info {
        public QuickReturnTopViewListener mListener = QuickReturnTopViewListener.Fallback.INSTANCE;
    }

    public interface QuickReturnTopViewListener {
        class Fallback implements QuickReturnTopViewListener {

            public static final QuickReturnTopViewListener INSTANCE = new Fallback();

        }
    }

}
