/*
 * A line background span that draws a black horizontal bar through the vertical middle of each
 * line it covers, spanning left to right.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import androidx.transition.ViewGroupUtilsApi14;

public class RuleSpan implements LineBackgroundSpan {

    public final float mHeight;

    public RuleSpan() {
        // Half the bar's thickness, taken from getPxAsFloat(1).
        mHeight = ViewGroupUtilsApi14.getPxAsFloat(1);
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint,
                               int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end,
                               int lineNumber) {
        int oldColor = paint.getColor();
        // For example, top 0 and bottom 40 give 20, so the bar runs from 20 - mHeight to 20 +
        // mHeight.
        float centerY = (bottom + top) / 2.0f;

        paint.setColor(Color.BLACK);

        canvas.drawRect(left, centerY - mHeight, right, centerY + mHeight, paint);

        // The shared paint's colour is restored so later text drawing is unaffected.
        paint.setColor(oldColor);
    }
}
