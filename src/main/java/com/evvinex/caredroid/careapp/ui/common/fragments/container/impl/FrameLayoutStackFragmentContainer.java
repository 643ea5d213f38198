package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;

/**
 * Basic implementation of {@link BaseFragmentContainer} that will stack views
 * using a {@link android.widget.FrameLayout}
 */
public class FrameLayoutStackFragmentContainer extends BaseFragmentContainer<FrameLayout> {

    /**
     * Build a new instance of {@link FrameLayoutStackFragmentContainer}
     *
     * @param uri An {@link Uri} module
     * @return Inflated {@link BaseFragment}
     */
    public static FrameLayoutStackFragmentContainer newInstance(@Nullable Uri uri) {
        // Every container is built through newInstance so setupInstance can attach the uri before
        // the fragment is used.
        final FrameLayoutStackFragmentContainer fragment = new FrameLayoutStackFragmentContainer();
        setupInstance(fragment, uri, false);
        return fragment;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void addView(FrameLayout parent, View view) {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Gravity only matters if a child measures smaller than the match-parent bounds; otherwise
        // children fill and overlap, stacking in add order.
        layoutParams.gravity = Gravity.CENTER;
        // Later views are drawn above earlier ones, so the last page added is on top.
        parent.addView(view, layoutParams);
    }

    @Override
    public FrameLayout createContainerViewRoot() {
        return new FrameLayout(getContext());
    }

}
