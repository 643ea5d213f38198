/*
 * A RecyclerView that scales fling velocity by an adjustable factor and can be locked to ignore
 * touch input; both fields are read on every fling or touch event.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings("unused")
public class ExtRecyclerView extends RecyclerView {

    public double mFlingMultiplier = 1.0;
    public boolean mLocked = false;

    public ExtRecyclerView(Context context) {
        super(context);
    }

    public ExtRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {

        //Scale the fling velocity
        final double multiplier = mFlingMultiplier;
        // The compound assignment casts the double product back to int, truncating toward zero:
        // 1001 times 0.5 gives 500.
        velocityX *= multiplier;
        velocityY *= multiplier;

        //Call super with new velocity
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While locked, the short-circuit skips super, so the list never intercepts its children's
        // touches.
        return !mLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, super is skipped and false is returned, so touches cause no scrolling.
        return !mLocked && super.onTouchEvent(event);
    }

    public void setFlingMultiplier(double flingMultiplier) {
        this.mFlingMultiplier = flingMultiplier;
    }

    public void setLocked(boolean locked) {
        this.mLocked = locked;
    }
}
