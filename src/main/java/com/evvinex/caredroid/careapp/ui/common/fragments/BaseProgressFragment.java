package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Handle Animation for loading /  ready items when dealing with listview at the base Fragment level,  so as not to spread the logic into multiple fragments.
 */
public abstract class BaseProgressFragment extends BaseFragment {
  // whether the content may be shown with a fade-in transition
  public boolean mContentTransitionable = false;
  /**
   * Both animations are set in onCreateView, and showContent with animation relies on them.
   */
  public Animation mFadeInAnimation;
  public Animation mFadeOutAnimation;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);

    mFadeInAnimation = AnimationUtils.loadAnimation(getBaseActivity(), android.R.anim.fade_in);
    mFadeOutAnimation = AnimationUtils.loadAnimation(getBaseActivity(), android.R.anim.fade_out);

    return v;
  }

  /**
   * The view the content animations are applied to.
   */
  public abstract View getRootView();

  /**
   * Fade the root view in or out, or clear its animation.
   */
  public final void showContent(boolean isLoadFinished, boolean withAnimation) {
    // getRootView() is called again on each use, so it should return the same view each time.
    if (getRootView() == null) {  // nothing to animate
      return;
    }

    // Without animation both branches only clear any running animation and leave the view as it
    // is.
    if (isLoadFinished) { // fade the content in
      if (withAnimation) {
        getRootView().startAnimation(mFadeInAnimation);
      } else {
        getRootView().clearAnimation();
      }
    } else {  // fade the content out
      if (withAnimation) {
        getRootView().startAnimation(mFadeOutAnimation);
      } else {
        getRootView().clearAnimation();
      }
    }
  }
}
