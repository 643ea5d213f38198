package com.evvinex.caredroid.pods.showcaseview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.utils.MaterialInterpolator;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.showcaseview.shape.CircleShape;
import com.evvinex.caredroid.pods.showcaseview.shape.RectangleShape;
import com.evvinex.caredroid.pods.showcaseview.shape.Shape;
import com.evvinex.caredroid.pods.showcaseview.target.Target;
import com.evvinex.caredroid.pods.showcaseview.target.ViewTarget;
import com.walmart.caredroid.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A view used to show cased a particular {@link View} or item on screen.
 *
 * <p>
 * Can be configured with the following parameters: 
 *   <ul>
 *     <li> mShape of the mask to be displayed around the target </li>
 *     <li> Target of the mask / the target will be revealed
 *     <li> A message for the user </li>
 *     <li> The text of the dismiss button </li>
 *     <li> The mask color </li>
 *     <li> A delay period prior to displaying </li>
 *     <li> A single use identifier</li>
 *   </ul>
 * </p>
 */
public class ShowcaseView extends FrameLayout implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnPreDrawListener {

    /**
     * The default {@link Interpolator} to use for animations.
     */
    public static final Interpolator INTERPOLATOR = new MaterialInterpolator();

    /**
     * The {@link Path} to draw around the {@link Target}
     */
    public final Path mPath = new Path();

    /**
     * The {@link Paint} to use to colour the mask
     */
    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The {@link Set} of callbacks listeners which will receive events from {@link ShowcaseView}.
     */
    public final Set<ShowcaseListener> mListeners = new HashSet<ShowcaseListener>();

    /**
     * The value determines to which position the ShowcaseView will be displayed.
     */
    public Target mTarget;

    /**
     * The shape of the area cut out of the mask around the target.
     */
    public Shape mShape;

    /**
     * The content box to draw behind the floating text.
     */
    public View mContentBox;

    /**
     * The {@link TextSwitcher} that holds the explanation text of the Showcase.
     */
    public TextSwitcher mContentTextViewSwitcher;

    /**
     * The {@link TextSwitcher} that holds the dismiss button of the Showcase.
     */
    public TextSwitcher mDismissButtonSwitcher;

    /**
     * The {@link com.evvinex.caredroid.pods.showcaseview.ShowcaseManager} for this overlay.
     */
    public ShowcaseManager mShowcaseManager;


    /**
     * The delay before displaying.
     */
    public long mDelayInMillis;

    /**
     * The duration of fading in the overlay.
     */
    public long mFadeDuration;

    /**
     * Horizontal position of the target point.
     */
    public int mXPosition;

    /**
     * Vertical position of the target point.
     */
    public int mYPosition;

    /**
     * Gravity of the content box. Should be {@link Gravity#TOP} or {@link Gravity#BOTTOM} (the 2
     * supported anchors for our case). The {@link #setTarget(Target)} method will determine the
     * mGravity and content location.
     */
    public int mGravity;

    /**
     * The top margin of the content box.
     */
    public int mContentTopMargin;

    /**
     * The bottom margin of the content box.
     */
    public int mContentBottomMargin;

    /**
     * The previously measured height of the ShowcaseView.
     */
    public int mOldHeight;

    /**
     * The previously measured width of the ShowcaseView.
     */
    public int mOldWidth;

    /**
     * The padding to add between the shape and the content box, also passed to the mask shape.
     */
    public int mShapePadding;

    /**
     * Boolean indicating the the ShowcaseView is currently showing or animating.
     */
    public boolean mShown;

    /**
     * Boolean indicating that the ShowcaseView is currently hidden.
     */
    public boolean mHidden;

    /**
     * Boolean indicating that the ShowcaseView should only be displayed once.
     */
    public boolean mSingleUse;

    /**
     * The number of times the showcase has to be requested before it is displayed. Until then,
     * each request only increments the stored count.
     */
    public int mFireAfter = 0;

    /**
     * Boolean indicating when the path needs to be reset.
     */
    public boolean mInvalidatePath;

    public ShowcaseView(Context context) {
        super(context);

        // FrameLayout skips onDraw by default, and the mask is drawn there. The view starts
        // INVISIBLE and only becomes visible when the reveal animator starts.
        setWillNotDraw(false);
        setVisibility(INVISIBLE);

        // Set a default theme
        mPaint.setColor(getContext().getResources().getColor(android.R.color.black) & 0xffffff | 0xee000000);

        // The default paint keeps black's RGB and forces alpha to 0xEE, 238 of 255, so the mask is
        // mostly opaque. The content layout is inflated and attached to this view.
        final View root = CareDroidTheme.from(getContext()).inflate(R.layout.showcase_content,
                this, true);

        // show() also looks for this id in the decor view, to allow only one showcase per window.
        mContentBox = root.findViewById(R.id.showcase_view_content_root);
        final TextView message = (TextView) root.findViewById(R.id.showcase_view_content);
        final TextView nextMessage = (TextView) root.findViewById(R.id.showcase_view_content_next);
        mContentTextViewSwitcher = (TextSwitcher) root.findViewById(R.id.showcase_view_content_switcher);
        mDismissButtonSwitcher = (TextSwitcher)root.findViewById(R.id.showcase_view_dismiss_switcher);

        // The switcher shows one child at a time, so the switcher and both buttons inside it all
        // hide the showcase on click.
        mDismissButtonSwitcher.setOnClickListener(this);
        mDismissButtonSwitcher.findViewById(R.id.showcase_view_content_button1).setOnClickListener(this);
        mDismissButtonSwitcher.findViewById(R.id.showcase_view_content_button2).setOnClickListener(this);

        mFadeDuration = ViewUtils.getMediumAnimTime(getContext());
    }

    /**
     * Set the time to delay before displaying.
     *
     * @param millis The time to delay in Milliseconds.
     */
    public final void setDelay(long millis) {
        mDelayInMillis = millis;
    }

    /**
     * Set the duration of the fading animations in Milliseconds.
     */
    private void setFadeDuration(long milis) {
        mFadeDuration = milis;
    }

    private void setFireAfter(int fireAfter) {
        mFireAfter = fireAfter;
    }

    /**
     * Sets the color of the transparent overlay used on screen.
     *
     * @param color The ARGB color to set
     */
    private void setMaskColour(int color) {
        mPaint.setColor(color);
    }

    /**
     * Set the location of the mask to draw the target.
     *
     * @param position The position in screen coordinates
     */
    private void setPosition(Point position) {
        mXPosition = position.x;
        mYPosition = position.y;
        // Marks the cached path stale so the next onDraw rebuilds the cut-out at the new point.
        // Without this, the hole would move only when the view size changes.
        mInvalidatePath = true;
    }

    /**
     * Set the spacing around the mask
     *
     * @param padding The spacing in pixels
     */
    private void setShapePadding(int padding) {
        mShapePadding = padding;
        mInvalidatePath = true;
    }

    /**
     * Show the ShowcaseView and fade in the background
     */
    public final void animateIn() {
        // Wait for layout if we are not in it
        if (!ViewCompat.isAttachedToWindow(this)) {
            // When detached, this returns without animating and the view stays INVISIBLE. show()
            // posts this call after adding the view to the window.
            return;
        }

        // Figure out which animator to use
        Animator animator;

        if (mTarget != null && mShape instanceof CircleShape) {
            // Circular reveal if we are have a circle centered in a target
            CircleShape circle = (CircleShape) mShape;

            int radius = circle.mRadius;
            Point point = mTarget.getPoint();
            int x = point.x;
            int y = point.y;

            // The reveal grows from the shape radius to the distance of the farthest corner, so
            // the whole view ends up covered.
            float hypot = hypot(x, y);
            animator = ViewAnimationUtils.createCircularReveal(this, x, y, radius, hypot);

        } else {
            // Fade in the overlay if we don't have a circle
            animator = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0F, 1.0F);
        }

        // Common animator settings
        animator.setInterpolator(INTERPOLATOR);
        animator.setDuration(mFadeDuration);

        // Notify start of animation
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility changes only once the animation really starts, and listeners are told
                // at the same moment.
                setVisibility(VISIBLE);

                Set<ShowcaseListener> listeners = mListeners;
                if (listeners != null) {
                    for (ShowcaseListener listener : listeners) {
                        listener.onShowcaseDisplayed(ShowcaseView.this);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Hide the ShowcaseView and fade out overlay
     */
    public boolean hide() {
        // only hide if currently shown and NOT being hidden already
        if (!(mShown && !mHidden)) {
            // Returns false if show() never succeeded, or if a previous hide already finished its
            // animation.
            return false;
        }

        // The finished value is written before the attach check, so a single-use showcase is
        // marked done even when no exit animation runs.
        if (mSingleUse) {
            // Mark the showcase as finished
            ShowcaseManager.sPrefs.edit()
                    .putInt(mShowcaseManager.mShowcaseId, ShowcaseManager.SEQUENCE_FINISHED).apply();
        }

        // Check if we are in the layout
        if (!ViewCompat.isAttachedToWindow(this)) {
            // When detached, this returns true without animating, and mShown and mHidden are left
            // unchanged.
            return true;
        }

        // Figure out which animator to use
        Animator animator;

        if (mTarget != null && mShape instanceof CircleShape) {
            // Circular hide if we are have a circle centered in a target
            CircleShape circle = (CircleShape) mShape;
            int radius = circle.mRadius;
            Point point = mTarget.getPoint();
            int x = point.x;
            int y = point.y;

            float hypot = hypot(x, y);
            // This is the reverse of animateIn: the circle shrinks from the farthest-corner
            // distance back to the shape radius.
            animator = ViewAnimationUtils.createCircularReveal(this, x, y, hypot, radius);

        } else {
            // Fade out the overlay if we don't have a circle
            animator = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0F, 0.0F);
        }

        // Common animator settings
        animator.setInterpolator(INTERPOLATOR);
        animator.setDuration(mFadeDuration);

        // Remove self when animation finishes
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // All cleanup waits for the animation to end. Removing the view from its parent
                // triggers onDetachedFromWindow, which notifies onShowcaseDismissed.
                setVisibility(INVISIBLE);

                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(ShowcaseView.this);
                }

                // This undoes the two observer registrations made in show().
                getViewTreeObserver().removeOnGlobalLayoutListener(ShowcaseView.this);

                if (mTarget instanceof ViewTarget) {
                    ((ViewTarget) mTarget).mView.getViewTreeObserver().removeOnPreDrawListener(ShowcaseView.this);
                }

                mShown = false;
                mHidden = true;
            }
        });
        animator.start();

        return true;
    }

    /**
     * Returns the distance from (x, y) to the farthest corner of this view. On a 1080x1920 view
     * with x=200 and y=300, the sides are 880 and 1620, giving about 1843.
     */
    public final float hypot(int x, int y) {
        int width = getWidth();
        int height = getHeight();

        int fromRight = Math.max(x, width - x);
        int fromBottom = Math.max(y, height - y);

        return (float) Math.hypot(fromRight, fromBottom);
    }

    @Override
    public void onClick(View target) {
        hide();
    }

    @Override
    public void onDetachedFromWindow() {
        // This runs on every detach, including the window going away, so listeners can be told of
        // a dismissal that hide() never started.
        super.onDetachedFromWindow();

        Set<ShowcaseListener> listeners = mListeners;
        if (listeners != null) {
            for (ShowcaseListener listener : listeners) {
                listener.onShowcaseDismissed(this);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until show() sets mShown. From this point on, mShape must not be null.
        if (!mShown) {
            return;
        }

        // Obtain dimensions
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Update position and related
        if (mInvalidatePath || (mOldHeight != height) || (mOldWidth != width)) {
            // Reset
            mInvalidatePath = false;
            mPath.reset();

            // Draw the border rect
            mPath.addRect(0, 0, width, height, Path.Direction.CW);
            // With EVEN_ODD fill, the area covered by both the full rectangle and the shape is
            // left unfilled, so the shape becomes a hole in the mask.
            mPath.close();

            // Draw the mask
            mShape.setPath(mPath, mXPosition, mYPosition, mShapePadding);

            // Close the path again
            mPath.close();

            // Subtract the inner shape from the outer
            mPath.setFillType(Path.FillType.EVEN_ODD);
        }

        // Store those properties
        mOldWidth = width;
        // Stored on every draw so the next frame compares against this size.
        mOldHeight = height;

        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void onGlobalLayout() {
        // Placement is recomputed on each layout pass, and on each pre-draw of a ViewTarget's
        // view, so the mask follows a target that moves.
        setTarget(mTarget);
    }

    @Override
    public boolean onPreDraw() {
        // Returning false would cancel the current drawing pass.
        setTarget(mTarget);

        // We should let Android know that we want to continue the render cycle
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Hide when the shape accepts the touch and it is released
        if (mShape.onTouch(motionEvent, mXPosition, mYPosition)) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                hide();
            }
        }

        return true;
    }

    /**
     * Set the content text to be displayed by the {@link ShowcaseView}
     */
    public void setContentText(int resId) {
        if (null != mContentTextViewSwitcher) {
            mContentTextViewSwitcher.setText(getContext().getText(resId));
        }
    }

    /**
     * Set the content text for the dismiss button to be displayed by the {@link ShowcaseView}
     */
    public void setDismissText(int resId) {
        if (null != mDismissButtonSwitcher) {
            mDismissButtonSwitcher.setText(getContext().getText(resId));
        }
    }

    /**
     * Set the mShape to be drawn as a mask.
     */
    public void setShape(Shape shape) {
        mShape = shape;
    }

    /**
     * Set the target to be shown in the {@link ShowcaseView}
     *
     * @param target The target whose position will be considered to display the ShowcaseView.
     */
    public void setTarget(Target target) {
        mTarget = target;

        if (target != null) {
            // Get the target bounds
            Activity activity = (Activity) getContext();
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int windowHeightWithoutNavBar = metrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int height = metrics.heightPixels;
            int navBarHeight = (height > windowHeightWithoutNavBar) ? height - windowHeightWithoutNavBar : 0;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            if (layoutParams != null) {
                layoutParams.bottomMargin = navBarHeight;
            }

            Point point = mTarget.getPoint();
            Rect bounds = mTarget.getBounds();

            // Update the mask position
            setPosition(point);

            // Place the title and action buttons to position above or below the shape.
            int boxHeight = getMeasuredHeight();
            // A target below the middle gets the content box above it, anchored to the bottom.
            // Otherwise the box goes below, anchored to the top. Before the first measure
            // boxHeight is 0, so every target with y above 0 counts as lower half.
            boolean onLowerHalf = point.y > boxHeight / 2;
            int margin = Math.max(bounds.height(), bounds.width()) / 2;
            if(null != mShape) {
                mShape.updateTarget(mTarget);
                // The shape is updated to the new target before its height is read.
                margin = mShape.getHeight() / 2;
            }
            if (onLowerHalf) {
                mContentTopMargin = 0;
                // Example: view 1920 tall, target y 1500, shape height 200, padding 20 gives 1920
                // - 1500 + 100 + 20 = 540.
                mContentBottomMargin = boxHeight - point.y + margin + mShapePadding;
                mGravity = Gravity.BOTTOM;

            } else {
                // Example: target y 400 with the same shape and padding gives 400 + 100 + 20 =
                // 520.
                mContentTopMargin = point.y + margin + mShapePadding;
                mContentBottomMargin = 0;
                mGravity = Gravity.TOP;
            }
        }

        // With a null target, the margins and gravity from the last call are applied again.
        if (null == mContentBox || null == mContentBox.getLayoutParams()) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentBox.getLayoutParams();

        // setLayoutParams requests a new layout. This method runs on every global layout and every
        // target pre-draw, so it is called only when something actually changed.
        boolean needsLayout = false;

        if (layoutParams.bottomMargin != mContentBottomMargin) {
            layoutParams.bottomMargin = mContentBottomMargin;
            needsLayout = true;
        }

        if (layoutParams.topMargin != mContentTopMargin) {
            layoutParams.topMargin = mContentTopMargin;
            needsLayout = true;
        }

        if (layoutParams.gravity != mGravity) {
            layoutParams.gravity = mGravity;
            needsLayout = true;
        }

        if (needsLayout) {
            mContentBox.setLayoutParams(layoutParams);
        }
    }

    /**
     * Show this {@link ShowcaseView}.
     */
    public boolean show() {
        // If this is single use, we don't run the showcase if we have finished.
        if (mSingleUse && mShowcaseManager.getFiredCount() == ShowcaseManager.SEQUENCE_FINISHED) {
            return false;
        }

        // Start only if we are not already shown
        if (mShown) {
            return false;
        }

        // Is there a minimum number of iterations, and have we got to it?
        if (mShowcaseManager != null && mShowcaseManager.getFiredCount() < mFireAfter) {
            int firedCount = mShowcaseManager.getFiredCount();
            // The finished value -1 is never incremented. Because -1 is below any mFireAfter from
            // 0 up, a finished showcase keeps returning false here.
            if (firedCount >= ShowcaseManager.SEQUENCE_NEVER_STARTED) {
                ShowcaseManager.sPrefs.edit().putInt(mShowcaseManager.mShowcaseId, firedCount + 1).apply();
            }
            return false;
        }

        // Find the root member
        ViewGroup root = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();

        // Check if we have already added a Showcase into this Activity
        if (root.findViewById(R.id.showcase_view_content_root) != null) {
            // Every ShowcaseView inflates this id, so finding it under the decor view means one is
            // already attached.
            return false;
        }

        // We are good to add
        root.addView(this);

        getViewTreeObserver().addOnGlobalLayoutListener(this);

        Target target = mTarget;
        if (target instanceof ViewTarget) {
            ((ViewTarget) target).mView.getViewTreeObserver().addOnPreDrawListener(this);
        }

        // mShown is set before the delayed animation, so hide() can run during the delay.
        mShown = true;
        mHidden = false;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                Target target = mTarget;
                // After the delay, the showcase animates only if a ViewTarget's view is still
                // attached. Otherwise it stays added but INVISIBLE.
                if (!(target instanceof ViewTarget) || ((ViewTarget) target).mView.isAttachedToWindow()) {
                    animateIn();
                }
            }
        }, mDelayInMillis);

        return true;
    }

    /**
     * Set the content text to be displayed by the {@link ShowcaseView}.
     */
    public void setContentText(CharSequence text) {
        if (null != mContentTextViewSwitcher) {
            mContentTextViewSwitcher.setText(text);
        }
    }

    /**
     * Set the content text for the dismiss button to be displayed by the {@link ShowcaseView}.
     */
    public void setDismissText(CharSequence text) {
        if (null != mDismissButtonSwitcher) {
            mDismissButtonSwitcher.setText(text);
        }
    }

    /**
     * The Builder class to help build the {@link com.evvinex.caredroid.pods.showcaseview.ShowcaseView}.
     * Methods can be chained together to quickly customize the ShowcaseView for specific
     * situations.
     *
     * @see com.evvinex.caredroid.pods.showcaseview.ShowcaseView
     */
    public static class Builder {

        /**
         * The constructed mShowcaseView to be manipulated.
         */
        public final ShowcaseView mShowcaseView;

        /**
         * The Activity that this ShowcaseView is attached to
         */
        public final Activity mActivity;

        /**
         * Should the showcase should fill the width of the screen?
         */
        public boolean mFull = false;

        /**
         * What shape to use? 0 for a circle, 1 for a rectangle, 2 for none.
         */
        public int mShapeType = 0;

        /**
         * Constructor which creates the {@link com.evvinex.caredroid.pods.showcaseview.ShowcaseView}
         * for the specified Activity.
         */
        public Builder(Activity activity) {
            mActivity = activity;

            mShowcaseView = new ShowcaseView(activity);
        }

        /**
         * Sets the shape of the ShowcaseView from the specified values. Note that until
         * {@link ShowcaseView#show()} is called the mShowcaseView will not be visible.
         *
         * @return The configured ShowcaseView.
         */
        public ShowcaseView build() {

            // setTarget must be called before build, because the shapes are created from
            // mShowcaseView.mTarget. Case 1 reads its bounds directly.
            switch (mShapeType) {
                case 0: {
                    mShowcaseView.setShape(new CircleShape(mShowcaseView.mTarget));
                    break;
                }
                case 1: {
                    // Rectangle width
                    int width = -1;
                            // Without mFull, the width passed is -1. With it, the display width in
                            // pixels is passed.
                            if (mFull) {
                                DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
                                width = metrics.widthPixels;
                            }

                            mShowcaseView.setShape(new RectangleShape(mShowcaseView.mTarget.getBounds(), width));
                            break;
                        }
                        case 2: {
                            mShowcaseView.setShape(Shape.NONE);
                            break;
                        }
                        default:
                            throw new IllegalArgumentException("Unsupported shape type: " + mShapeType);
                    }
            return mShowcaseView;
        }

        /**
         * Sets the target to showcase. The center of the target view will be used to center the
         * {@link ShowcaseView}.
         *
         * @param view The view to showcase
         */
        public Builder setTarget(View view) {
            mShowcaseView.setTarget(new ViewTarget(view));
            return this;
        }

        /**
         * Activates single use mode using SharedPreferences to keep track of whether the showcase
         * has been viewed or not.
         *
         * Once the showcase has been hidden, the next call to {@link ShowcaseView#show()} will have
         * no effect.
         *
         * @param id
         *            ItemId to uniquely identify this showcase's single use value saved into the
         *            SharedPreference
         */
        public Builder singleShot(String id) {
            mShowcaseView.mSingleUse = true;
            // The id becomes this showcase's preference key in the shared file.
            mShowcaseView.mShowcaseManager = new ShowcaseManager(mShowcaseView.getContext(), id);
            return this;
        }
    }
}
