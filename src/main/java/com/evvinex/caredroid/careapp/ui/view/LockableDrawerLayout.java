/*
 * Drawer layout with a lock switch. setLocked sets the drawers' lock mode and also records the
 * flag that onInterceptTouchEvent reads, so a locked layout keeps its drawers closed and never
 * takes moves from its children.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * DrawerLayout that can be locked: while locked its drawers stay closed and it takes no touch, so
 * every gesture reaches its content.
 */
public class LockableDrawerLayout extends DrawerLayout {

    public boolean mLocked;

    public LockableDrawerLayout(Context context) {
        super(context);
    }

    public LockableDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
        setDrawerLockMode(locked ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked this returns false before the superclass sees the event, so its drag
        // tracking gets nothing.
        return !mLocked && super.onInterceptTouchEvent(ev);
    }
}
