package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Stand-in for Material's ProgressIndicator (material 1.3.0 alphas, not served here): an
 * indeterminate progress bar with the show and hide calls the app makes.
 */
public class ProgressIndicator extends ProgressBar {

    public ProgressIndicator(Context context) {
        this(context, null);
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }

    /** Shows the indicator. */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /** Hides the indicator. */
    public void hide() {
        setVisibility(View.INVISIBLE);
    }
}
