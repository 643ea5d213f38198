/*
 * Base for bar views that inflate a subclass-chosen layout into a RelativeLayout, with the given
 * top padding and no other padding. Inflation happens inside this constructor, so subclasses can
 * look up child views right after calling super.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvinex.caredroid.CareDroidTheme;

/**
 * Base view that inflates the layout given by {@link #getLayoutId()} into itself, with a top padding.
 */
public abstract class QuickReturnView extends RelativeLayout {

    /**
     * Plain holder for lock and showing flags, an animator, its duration and a view.
     */
    public static class Info {

        public         boolean  mIsLocked  = false;
        public         boolean  mIsShowing = true;
        public         Animator mAnimator;
        public         int      mAnimationDuration;
        public         View     mView;

    }

    public QuickReturnView(Activity activity, int topPadding) {
        super(activity);

        final Resources resources = activity.getResources();
        final LayoutInflater inflater = CareDroidTheme.from(activity);

        // Root element
        setPadding(0, topPadding, 0, 0);

        // View inflation
        inflater.inflate(getLayoutId(), this);
    }

    public abstract int getLayoutId();
}
