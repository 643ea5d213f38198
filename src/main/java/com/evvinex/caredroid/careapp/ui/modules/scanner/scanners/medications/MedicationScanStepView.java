/*
 * A frame view that shows either a step's text or a round "done" image on top of it, switching
 * between them by fading both children's alpha and then raising the visible one with
 * bringChildToFront. The constructors all run init, which inflates the children, reads the label
 * from attributes and starts in the not-completed state. markAsComplete is the one place that
 * changes the mCompleted flag and the visuals together. onSaveInstanceState and
 * onRestoreInstanceState carry that flag through a SavedState parcel, and restoring reapplies it
 * without animation.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R.styleable;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.walmart.caredroid.R;

public class MedicationScanStepView extends FrameLayout {

    public TextView mStepView;
    public RoundImageView mDoneView;

    public boolean mCompleted;

    public MedicationScanStepView(Context context) {
        super(context);

        init(context, null, 0, 0);
    }

    public MedicationScanStepView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0, 0);
    }

    public MedicationScanStepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle, 0);
    }

    public MedicationScanStepView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Every constructor ends here. The method is final, so a subclass cannot override it while a
     * constructor is still running. The inflated layout must contain both looked-up ids; otherwise
     * the fields stay null and the markAsComplete call below fails.
     */
    public final void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        CareDroidTheme.from(getContext()).inflate(R.layout.view_medication_scan_step, this);

        mDoneView = (RoundImageView) findViewById(R.id.view_medication_scan_step_done);
        mStepView = (TextView) findViewById(R.id.view_medication_scan_step_text);

        // Index 0 is the first attribute of the MedicationScanStepView styleable and is used as
        // the step label; a missing attribute gives null text.
        final TypedArray attributesArray = context.obtainStyledAttributes(attrs, styleable.MedicationScanStepView, defStyle, defStyleRes);

        mStepView.setText(attributesArray.getText(0));

        // The TypedArray must be recycled once its values have been read, and nothing reads it
        // after this point.
        attributesArray.recycle();

        ViewGroupUtilsApi14.applyFont(context, mStepView);

        // Set as not complete
        markAsComplete(false, false);
    }

    /**
     * mCompleted is set before any animation runs, so state saved during a fade already records
     * the target.
     */
    public void markAsComplete(boolean toBeCompleted, boolean animated) {
        // Save flag
        mCompleted = toBeCompleted;

        if (!animated) {
            // Completed means the text is hidden (alpha 0) and the done image is fully shown
            // (alpha 1); not completed is the reverse.
            mStepView.setAlpha(toBeCompleted ? 0f : 1f);
            mDoneView.setAlpha(toBeCompleted ? 1f : 0f);

            bringChildToFront(toBeCompleted ? mDoneView : mStepView);
        } else {
            // Swap while animating
            final AnimatorSet doneAnimatorSet = new AnimatorSet();
            // Start values are given explicitly rather than taken from the current alpha, so a
            // call that repeats the current state still jumps to the opposite look and fades back.
            doneAnimatorSet.playTogether(ObjectAnimator.ofFloat(mStepView, View.ALPHA, toBeCompleted ? 1f : 0f, toBeCompleted ? 0f : 1f),
                                         ObjectAnimator.ofFloat(mDoneView, View.ALPHA, toBeCompleted ? 0f : 1f, toBeCompleted ? 1f : 0f));
            doneAnimatorSet.setDuration(ViewUtils.getMediumAnimTime(getContext()));
            // The z-order changes only when the animation ends, so during the fade the previously
            // front child stays on top.
            doneAnimatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (toBeCompleted) {
                        bringChildToFront(mDoneView);
                    } else {
                        bringChildToFront(mStepView);
                    }
                }
            });
            doneAnimatorSet.start();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a SavedState was not produced by this view, so it goes to the
        // superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mCompleted = savedState.mCompleted;

        // Reapplied without animation so the restored view appears in its final state at once.
        markAsComplete(mCompleted, false);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.mCompleted = mCompleted;
        return savedState;
    }

    /**
     * The flag is written right after the superclass data, and the Parcel constructor must read it
     * back in that same order.
     */
    public static class SavedState extends BaseSavedState {

        public boolean mCompleted;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            // The boolean is stored as one byte, 1 or 0; reading treats only 1 as true.
            dest.writeByte((byte) (mCompleted ? 1 : 0));
        }

        /**
         * Parcelable types need a static CREATOR so the framework can rebuild this state from a
         * Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);

            mCompleted = (in.readByte() == 1);
        }
    }
}
