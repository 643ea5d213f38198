package com.evvinex.caredroid.pods.recurrencepicker;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidTheme;

/**
 * Simple text toggle button to be used indicating the days of the week.
 */
public class WeekButton extends ToggleButton {
    /**
     * Constructor to create a {@link WeekButton}.
     *
     * @param context Application Context.
     */
    public WeekButton(Context context) {
        super(context);
        init();
    }

    /**
     * Convenience method for initialising the class.
     */
    public final void init() {
        // Runs from every constructor after super, so the background drawable already exists.
        // SRC_ATOP draws the primary colour only where the background is opaque, so the tint keeps
        // the background's shape.
        setTypeface(ViewGroupUtilsApi14.getFont(getContext(), 2));
        getBackground().setColorFilter(CareDroidTheme.getInstance().getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * @param widthMeasureSpec the horizontal space requirements, as imposed by the parent.
     * @param heightMeasureSpec the vertical space requirements, as imposed by the parent.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // If either side measures zero, the size from super.onMeasure is kept unchanged.
        if (height > 0 && width > 0) {
            boolean match_parent_width = width >= height;
            boolean match_parent_height = height >= width;
            boolean exactly_width = View.MeasureSpec.getMode(getMeasuredWidthAndState()) == View.MeasureSpec.EXACTLY;
            boolean exactly_height = View.MeasureSpec.getMode(getMeasuredHeightAndState()) == View.MeasureSpec.EXACTLY;
            if (match_parent_width && exactly_width || match_parent_height && exactly_height) {
                // the larger side is fixed exactly: keep the measured size
            } else if (height < width) {
                // make the button square
                width = height;
            } else if (width < height) {
                // The longer side shrinks to the shorter one, so 120x80 becomes 80x80 and 60x90
                // becomes 60x60. Equal sides match neither branch and are kept as they are.
                height = width;
            }
        }
        // This must run on every path, because it replaces the size recorded by super.onMeasure
        // with the adjusted one.
        setMeasuredDimension(width, height);
    }

    public WeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeekButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * @param availableWidth hint about the available width.
     */
    public static void setSuggestedWidth(int availableWidth) {
    }

}
