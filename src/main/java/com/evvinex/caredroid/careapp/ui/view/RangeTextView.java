/*
 * A text view that shows a date through a forward or backward duration string and can append an
 * animated trail of dots while loading. Every setter rebuilds the text through bindDate, and the
 * dots runnable reposts itself on the view's handler.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

import org.joda.time.LocalDate;

/**
 * This class allow to display the currently range. The range can scroll forward or backward of one or many day / week / month / year, ...
 * This also allows loading display :)
 */
public class RangeTextView extends AppCompatTextView {

    public LocalDate mDate;

    public        int  mDots;
    /**
     * Always stored as a non-negative day count; mGoesForward carries the direction.
     */
    public        int  mDaysPerIteration;
    public        boolean mLoading;
    public        boolean mGoesForward;
    public final Runnable mDotsRunnable = new Runnable() {
        @Override
        public void run() {
            // Cycles through 0, 1, 2, 3 and back to 0.
            mDots = (mDots + 1) % 4;

            bindDate();
            // Reposts every 150 ms while loading. After loading stops, it keeps running until the
            // count wraps to 0, so the text ends with no dots.
            if (mLoading || mDots != 0) {
                postDelayed(this, 150);
            }
        }
    };

    public RangeTextView(Context context) {
        super(context);
        init();
    }

    public RangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RangeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public static RangeTextView inflate(Context context) {
        final LayoutInflater inflater = CareDroidTheme.from(context);
        return (RangeTextView) inflater.inflate(R.layout.view_range_text_view, null, false);
    }

    public final void bindDate() {
        final int resId = mGoesForward ? R.string.duration_forward : R.string.duration_backward;
        final String dateText = DateUtils.formatMDY(mDate);
        // Builds mDots NUL characters and replaces each with '.'; for example, 3 gives "...".
        final String dots = new String(new char[mDots]).replace("\0", ".");
        setText(getResources().getString(resId, dateText) + dots);
    }

    public LocalDate getCurrentDate() {
        return new LocalDate(mDate);
    }

    public LocalDate getNextDate() {
        // For example, with a date of the 10th and 7 days per iteration, forward gives the 17th
        // and backward gives the 3rd.
        return mGoesForward ? mDate.plusDays(mDaysPerIteration) : mDate.minusDays(mDaysPerIteration);
    }

    public final void init() {
        mDate = LocalDate.now();
        setTextColor(CareDroidTheme.getInstance().getColorPrimary());
        bindDate();
    }

    public void setDate(LocalDate date) {
        mDate = new LocalDate(date);
        bindDate();
    }

    public void setDaysPerIteration(int daysPerIteration) {
        // A negative count means backward. For example, -7 stores 7 and goes backward; 0 is also
        // treated as backward.
        mDaysPerIteration = Math.abs(daysPerIteration);
        setGoesForwardInTime(daysPerIteration > 0);
    }

    public void setGoesForwardInTime(boolean goesForward) {
        mGoesForward = goesForward;
        bindDate();
    }

    public void setLoading(boolean loading) {
        if (mLoading != loading) {
            mLoading = loading;

            // The view is disabled while loading.
            setEnabled(!loading);

            // The runnable is posted only when loading switches on; switching off lets it wind
            // down by itself.
            if (mLoading) {
                post(mDotsRunnable);
            }
        }
    }
}
