/*
 * ListView whose constructors all call init, which turns on nested scrolling. With it on, scroll
 * gestures on the list are also dispatched to a nested-scrolling parent.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

public class DelegateNonScrollEventListView extends ListView {

    public DelegateNonScrollEventListView(Context context) {
        super(context);
        init();
    }

    public DelegateNonScrollEventListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DelegateNonScrollEventListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DelegateNonScrollEventListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * NewApi is suppressed because setNestedScrollingEnabled on View needs API level 21.
     */
    @SuppressLint("NewApi")
    public final void init() {
        setNestedScrollingEnabled(true);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int incorrectSize = Math.min(metrics.heightPixels, 1000);
        int maxSize = Math.max(1000, incorrectSize);
    }

    public void setNonScrollableEventListener(NonScrollableEventListener listener) {
    }
}
