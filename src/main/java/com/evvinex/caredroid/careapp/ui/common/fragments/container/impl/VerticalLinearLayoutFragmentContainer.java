package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;

/**
 * Vertical Linear layout implementation
 */
public class VerticalLinearLayoutFragmentContainer extends BaseFragmentContainer<LinearLayout> {

    /**
     * Build a new instance of {@link VerticalLinearLayoutFragmentContainer}
     *
     * @param uri An {@link Uri} module
     * @return Inflated {@link BaseFragment}
     */
    public static VerticalLinearLayoutFragmentContainer newInstance(@Nullable Uri uri) {
        final VerticalLinearLayoutFragmentContainer fragment = new VerticalLinearLayoutFragmentContainer();
        setupInstance(fragment, uri, false);
        return fragment;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void addView(LinearLayout parent, View view) {
        // Parent will already be constructed
        parent.addView(view);
    }

    @Override
    public LinearLayout createContainerViewRoot() {
        // Create linear layout that will host fragment view
        final LinearLayout linearLayout = new LinearLayout(getContext());
        // Children are stacked top to bottom without scrolling, so content taller than the screen
        // is clipped.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

}
