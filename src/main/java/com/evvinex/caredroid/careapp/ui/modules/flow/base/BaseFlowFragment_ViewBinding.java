/*
 * Wires BaseFlowFragment's views from an inflated layout and attaches debounced click handlers to
 * the next and previous containers. The constructor looks up each required view and fails with an
 * exception if one is missing. It assigns the views to the fragment's fields and keeps the two
 * clickable parents so unbind can detach their listeners. Unbind clears the fragment's view fields
 * and both listeners, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.impl.HorizontalPagerFragmentContainer;
import com.evvinex.caredroid.careapp.ui.components.tabs.HorizontalPagerViewGroup;
import com.walmart.caredroid.R;

public class BaseFlowFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null value means the bindings are already cleared.
   */
  public BaseFlowFragment target;

  /**
   * Kept only so unbind can remove its click listener; the fragment's mNextParent holds the same
   * view cast to ViewGroup.
   */
  public View nextParentView;

  public View prevParentView;

  public BaseFlowFragment_ViewBinding(final BaseFlowFragment target, View source) {
    this.target = target;

    target.mPartnerHeaderView = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_static_header_view, "field 'mPartnerHeaderView'", FrameLayout.class);
    // The header image is only checked for presence; the fragment keeps no reference to it.
    Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_static_header_image, "field 'mPartnerHeaderImage'", ImageView.class);
    target.mAnchorParent = Utils.findRequiredViewAsType(source, R.id.module_flow_base_anchor_parent, "field 'mAnchorParent'", ViewGroup.class);
    target.mNextButton = Utils.findRequiredViewAsType(source, R.id.module_flow_base_next_button, "field 'mNextButton'", TextView.class);
    target.mPrevButton = Utils.findRequiredViewAsType(source, R.id.module_flow_base_prev_button, "field 'mPrevButton'", TextView.class);
    target.mPrevArrow = Utils.findRequiredViewAsType(source, R.id.module_flow_base_prev_arrow, "field 'mPrevArrow'", ImageView.class);
    target.mNextArrow = Utils.findRequiredViewAsType(source, R.id.module_flow_base_next_arrow, "field 'mNextArrow'", ImageView.class);
    // Looked up once as a plain View and then cast for the fragment field, so the instance that
    // gets the listener is the one later cleared in unbind.
    nextParentView = Utils.findRequiredView(source, R.id.module_flow_base_next_parent, "field 'mNextParent' and method 'onNextClicked'");
    target.mNextParent = Utils.castView(nextParentView, R.id.module_flow_base_next_parent, "field 'mNextParent'", ViewGroup.class);
    // Next clicks go straight to the fragment's onNextClicked, and the debouncing listener drops
    // rapid repeat clicks.
    nextParentView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClicked();
      }
    });
    prevParentView = Utils.findRequiredView(source, R.id.module_flow_base_prev_parent, "field 'mPrevParent' and method 'onPreviousClicked'");
    target.mPrevParent = Utils.castView(prevParentView, R.id.module_flow_base_prev_parent, "field 'mPrevParent'", ViewGroup.class);
    prevParentView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        BaseFlowFragment fragment = target;
        // Ignore clicks while the pager is still scrolling
        if (((HorizontalPagerViewGroup) fragment.mContainer.mContainerViewRoot).mScroller.isFinished()) {
          // With no current page nothing happens. A flow page handles the request itself through
          // onPreviousPageAsked, which checks the flow's left lock.
          BaseFragment currentPageFragment = fragment.mContainer.getCurrentPageFragment();
          if (currentPageFragment != null) {
            if (currentPageFragment instanceof BaseFlowPageFragment) {
              ((BaseFlowPageFragment) currentPageFragment).onPreviousPageAsked();
            } else {
              // Any other page type is moved back one screen unless the pager is locked on the
              // left; for example, from index 2 it calls setCurrentScreen(1, true).
              HorizontalPagerFragmentContainer container = fragment.mContainer;
              if (!((HorizontalPagerViewGroup) container.mContainerViewRoot).mLockedLeft) {
                container.mHorizontalPagerViewGroup.setCurrentScreen(container.getCurrentPageIndex() - 1, true);
              }
            }
          }
        }
      }
    });
    target.mPagerBar = Utils.findRequiredViewAsType(source, R.id.module_flow_base_progress, "field 'mPagerBar'", ProgressBar.class);
    target.mBottomButtonsContainer = Utils.findRequiredViewAsType(source, R.id.module_flow_base_bottom_button_container, "field 'mBottomButtonsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BaseFlowFragment target = this.target;
    // The target is read first so that a repeated unbind fails here before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPartnerHeaderView = null;
    target.mAnchorParent = null;
    target.mNextButton = null;
    target.mPrevButton = null;
    target.mPrevArrow = null;
    target.mNextArrow = null;
    target.mNextParent = null;
    target.mPrevParent = null;
    target.mPagerBar = null;
    target.mBottomButtonsContainer = null;

    // Listeners are removed before the views are dropped, so the views no longer call into the
    // fragment after unbinding.
    nextParentView.setOnClickListener(null);
    nextParentView = null;
    prevParentView.setOnClickListener(null);
    prevParentView = null;
  }
}
