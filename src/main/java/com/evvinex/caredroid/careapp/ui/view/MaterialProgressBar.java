/*
 * Progress bar that defaults to the platform's horizontal style and is driven by one call.
 * updateProgressDrawable tints the running and the filled drawables the same colour and switches
 * between them.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that shows a state by its colour: running (indeterminate) while work goes
 * on, full when it ended.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tints the bar with color; indeterminate runs it, otherwise it shows full.
     */
    public void updateProgressDrawable(int color, boolean indeterminate) {
        ColorStateList tint = ColorStateList.valueOf(color);
        setIndeterminateTintList(tint);
        setProgressTintList(tint);
        setIndeterminate(indeterminate);
        if (!indeterminate) {
            // A determinate bar is shown complete: with the default maximum of 100 the progress
            // becomes 100, whatever it held before.
            setProgress(getMax());
        }
    }
}
