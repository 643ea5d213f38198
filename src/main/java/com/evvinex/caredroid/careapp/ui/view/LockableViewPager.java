/*
 * View pager whose touch interception catches the IllegalArgumentException the superclass's check
 * may throw and reports the event as not intercepted, so it goes on to the page.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable pages: a zoomed page takes its own multi-touch gestures, and the pager's
 * check of a pointer the page already consumed (which throws IllegalArgumentException "pointerIndex
 * out of range") is treated as "not intercepted".
 */
public class LockableViewPager extends ViewPager {

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture with the child page, and the exception does not
            // escape the touch dispatch.
            return false;
        }
    }
}
