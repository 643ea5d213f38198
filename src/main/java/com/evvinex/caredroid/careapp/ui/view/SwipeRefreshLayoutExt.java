/*
 * Extends the swipe-to-refresh layout so that registered child views decide when a pull may start,
 * and so that touch interception can be switched off. Outside the layout editor, construction sets
 * the four progress bar colors, which alternate between two grays. Callers register children
 * either by ID, looked up inside this layout, or as views. With no registered children, the base
 * class scroll check applies.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.evvinex.caredroid.android.SwipeProgressBar;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.walmart.caredroid.R;

public class SwipeRefreshLayoutExt extends SwipeRefreshLayout
{
    public View[] mSwipeableChildren;

    public boolean mLocked = false;

    public SwipeRefreshLayoutExt(Context context)
    {
        this(context, null);
    }

    public SwipeRefreshLayoutExt(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Layout editor previews skip the color lookup and the target setup.
        if (isInEditMode())
        {
            return;
        }

        int color1 = ContextCompat.getColor(context, R.color.gray10);
        int color2 = ContextCompat.getColor(context, R.color.gray50);
        int color3 = ContextCompat.getColor(context, R.color.gray10);
        int color4 = ContextCompat.getColor(context, R.color.gray50);

        // The base class target lookup runs before mProgressBar is read and colored.
        ensureTarget();
        SwipeProgressBar progressBar = mProgressBar;
        progressBar.mColor1 = color1;
        progressBar.mColor2 = color2;
        progressBar.mColor3 = color3;
        progressBar.mColor4 = color4;
    }

    /**
     * Returns false, which lets the refresh gesture start, as soon as one registered child is
     * non-null, shown and already at its top. Otherwise it reports that children can scroll, and
     * this also holds when no registered child is shown.
     */
    @Override
    public boolean canChildScrollUp()
    {
        if (mSwipeableChildren != null && mSwipeableChildren.length > 0)
        {
            for (View child : mSwipeableChildren)
            {
                if (child != null && child.isShown() && !ViewCompat.canScrollVertically(child, -1))
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return super.canChildScrollUp();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // While locked, nothing is intercepted, so children receive every touch and no pull
        // gesture can begin.
        if (!mLocked)
        {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public void setLocked(boolean locked)
    {
        mLocked = locked;
    }

    public void setSwipeableChildren(@IdRes int... swipeableChildren)
    {
        mSwipeableChildren = new View[swipeableChildren.length];
        for (int childIndex = 0; childIndex < swipeableChildren.length; childIndex++)
        {
            // findViewById searches this layout's own hierarchy, so the IDs must belong to views
            // that are already added. An ID that isn't found leaves a null entry, and
            // canChildScrollUp skips null entries.
            mSwipeableChildren[childIndex] = findViewById(swipeableChildren[childIndex]);
        }
    }

    public void setSwipeableChildren(View... swipeableChildren)
    {
        // The references are copied into a new array, so later writes to the caller's array don't
        // change the registered children.
        mSwipeableChildren = new View[swipeableChildren.length];
        for (int childIndex = 0; childIndex < swipeableChildren.length; childIndex++)
        {
            mSwipeableChildren[childIndex] = swipeableChildren[childIndex];
        }
    }
}
