/*
 * Inflates the layout a subclass names with the themed inflater and binds its views with
 * ButterKnife, then unbinds them when the view is destroyed.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.CareDroidTheme;

public abstract class BaseDialogFragment extends DialogFragment {
  public Unbinder mUnbinder;

  /**
   * Default empty constructor.
   */
  public BaseDialogFragment() {
    // intentionally empty constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = null;
    int layoutId = getLayoutId();
    // 0 means no layout, so onCreateView returns null and mUnbinder stays null, which is why
    // onDestroyView checks it.
    if (layoutId != 0) {
      LayoutInflater themedInflater = CareDroidTheme.from(getActivity());
      layout = themedInflater.inflate(layoutId, container, false);
      mUnbinder = ButterKnife.bind(this, layout);
    }
    return layout;
  }

  /**
   * Layout ID
   *
   * @return the layout resource to inflate, or 0 for no layout
   */
  public int getLayoutId() {
    return 0;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (mUnbinder != null) {
      mUnbinder.unbind();
    }
  }
}
