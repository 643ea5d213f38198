/*
 * A ViewGroup that places each child at a fixed x,y offset from the padded top-left corner, read
 * from the child's own LayoutParams. onMeasure measures all children and sizes the group to the
 * furthest child edge plus padding. onLayout then positions each visible child at its offset using
 * those measured sizes, so it depends on a measure pass having run first. Children marked GONE are
 * skipped in both passes.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AbsoluteLayoutCompat extends ViewGroup {

    public AbsoluteLayoutCompat(Context context) {
        super(context);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are replaced through
        // generateLayoutParams(ViewGroup.LayoutParams), which sets the offset to 0,0.
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params wrap their content at the origin.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Params inflated from XML carry only width and height; x and y stay 0 because that
        // constructor does not set them.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Offsets are measured from inside the padding, not from the group's edge.
                int childLeft = getPaddingLeft() + lp.x;
                int childTop = getPaddingTop() + lp.y;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maximumX = 0;
        int maximumY = 0;

        int count = getChildCount();
        // measureChildren skips GONE children, matching the GONE checks in both loops.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // A child at x=10 that measured 50 wide reaches 60, so the group needs at least 60
                // plus horizontal padding.
                int childMaxX = lp.x + child.getMeasuredWidth();
                int childMaxY = lp.y + child.getMeasuredHeight();
                maximumX = Math.max(maximumX, childMaxX);
                maximumY = Math.max(maximumY, childMaxY);
            }
        }

        maximumX += getPaddingLeft() + getPaddingRight();
        maximumY += getPaddingTop() + getPaddingBottom();

        maximumY = Math.max(maximumY, getSuggestedMinimumHeight());
        maximumX = Math.max(maximumX, getSuggestedMinimumWidth());

        // resolveSizeAndState fits the content size to the spec. Under AT_MOST 40 with content 60
        // it returns 40 flagged as too small, and under EXACTLY it returns the spec size.
        setMeasuredDimension(ViewGroup.resolveSizeAndState(maximumX, widthMeasureSpec, 0), ViewGroup.resolveSizeAndState(maximumY, heightMeasureSpec, 0));
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Horizontal offset in pixels from the left padding edge.
         */
        public int  x;
        /**
         * Vertical offset in pixels from the top padding edge.
         */
        public int  y;

        public LayoutParams(android.view.ViewGroup.LayoutParams source) {
            // Copied params keep the source's width and height, but x and y start at 0.
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h, int x, int y) {
            super(w, h);
            this.x = x;
            this.y = y;
        }

    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false shows a child's pressed state at once, without the tap delay used for
        // scrolling containers.
        return false;
    }

    public AbsoluteLayoutCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public AbsoluteLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
