/*
 * A text view that picks the largest text size within a minimum and maximum at which its widest
 * line still fits the width inside the padding. It then sets the line count from the height.
 * Rescaling runs when the text changes and after a layout that changed the bounds. The size is
 * measured on a separate paint, so the view's own paint is only changed by the final setTextSize.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.evvinex.caredroid.careapp.R;

public class ScaleTextView extends AppCompatTextView {

    // Referencing to a temporary paint used for measuring.
    public Paint mTestPaint;

    public int   mMinPxSize;
    public int   mMaxPxSize;

    public ScaleTextView(Context context) {
        super(context);

        init(null);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CZScaleTextView);

        if (a != null) {
            // The defaults of 31 and 43 are pixel values used when the attributes are missing.
            mMinPxSize = a.getDimensionPixelSize(R.styleable.CZScaleTextView_czMinTextSize, 31);
            mMaxPxSize = a.getDimensionPixelSize(R.styleable.CZScaleTextView_czMaxTextSize, 43);

            a.recycle();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            rescaleText();
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start,
                              final int before, final int after) {
        rescaleText();
        invalidate();
    }

    public final void rescaleText() {
        final String text = getText().toString();

        // Available space, accounting for padding
        int targetWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int targetHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();

        // Before measurement the width is 0 or less, so nothing happens. The next changed layout
        // rescales.
        if (targetWidth <= 0 || TextUtils.isEmpty(text)) {
            return;
        }

        // Each line is measured separately, so the widest line decides the size.
        String lines[] = text.split("\n");

        float lowF = mMinPxSize;
        float highF = mMaxPxSize;

        // Binary search to fit the largest possible text size within the
        // view.
        while ((highF - lowF) > 0.5f) {
            float mid = (highF + lowF) / 2.0f;
            float availableWidth = targetWidth;

            float maxLineWidth = 0;

            mTestPaint.setTextSize(mid);

            for (String line : lines) {
                float curLineWidth = mTestPaint.measureText(line);
                if (curLineWidth > maxLineWidth) {
                    maxLineWidth = curLineWidth;
                }
            }

            // Check if the text is too large to fit in
            if (availableWidth <= maxLineWidth) {
                highF = mid;
            } else {
                lowF = mid;
            }
        }

        // This is the largest size that fitted. If none fitted, it stays at mMinPxSize even though
        // that may still be too wide.
        float desiredTextSize = lowF;

        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);

        // For example, a height of 100 with a line height of 45 gives 2 lines; a height below one
        // line is raised to 1.
        int lineCount = targetHeight / getLineHeight();
        if (lineCount <= 0) {
            lineCount = 1;
        }

        this.setLines(lineCount);
    }
}
