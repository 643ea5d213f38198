/*
 * Hosts child fragment views in a vertical stack that scrolls as a whole: the root is a ScrollView
 * whose only child is a vertical LinearLayout, and page views are appended to that LinearLayout.
 * createContainerViewRoot must run before addView, because it is what sets mLinearLayoutContainer.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;

/**
 * Scrollable vertical linear layout implementation
 */
public class ScrollVerticalLinearLayoutFragmentContainer extends BaseFragmentContainer<ScrollView> {

    /**
     * Internal linear layout container
     */
    public LinearLayout mLinearLayoutContainer;

    /**
     * Build a new instance of {@link ScrollVerticalLinearLayoutFragmentContainer}
     *
     * @param uri An {@link Uri} module
     * @return Inflated {@link BaseFragment}
     */
    public static ScrollVerticalLinearLayoutFragmentContainer newInstance(@Nullable Uri uri) {
        final ScrollVerticalLinearLayoutFragmentContainer fragment = new ScrollVerticalLinearLayoutFragmentContainer();
        setupInstance(fragment, uri, false);
        return fragment;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void addView(ScrollView parent, View view) {
        // The parent argument is ignored: a ScrollView can hold only one direct child, so views go
        // into the inner LinearLayout instead.
        mLinearLayoutContainer.addView(view);
    }

    @Override
    public ScrollView createContainerViewRoot() {
        final ScrollView scrollView = new ScrollView(getContext());
        // Stretches the content to the viewport height when the stacked views are shorter than the
        // screen.
        scrollView.setFillViewport(true);

        // Create linear layout that will host fragment view
        mLinearLayoutContainer = new LinearLayout(getContext());
        mLinearLayoutContainer.setOrientation(LinearLayout.VERTICAL);

        // Disable changing animations
        final LayoutTransition linearLayoutTransition = new LayoutTransition();
        // Only CHANGING is disabled, so views still animate as they appear and disappear, but
        // siblings do not animate when the layout changes.
        linearLayoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        mLinearLayoutContainer.setLayoutTransition(linearLayoutTransition);

        // The LinearLayout becomes the ScrollView's single child.
        scrollView.addView(mLinearLayoutContainer);
        return scrollView;
    }

}
