/*
 * Binds both the insurance card's root view and its action view to
 * onInsuranceScanActionClickAsked, so tapping either one opens the card-type selector. Each view
 * is kept in a field only so unbind() can remove its listener, and unbind() throws if it is called
 * twice.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class InsuranceCardEmptyState_ViewBinding implements Unbinder {
  public InsuranceCardEmptyState target;

  public View viewCardRoot;

  public View viewCardAction;

  /**
   * Both ids are required: a layout missing either one makes this constructor throw.
   */
  public InsuranceCardEmptyState_ViewBinding(final InsuranceCardEmptyState target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.insurance_empty_state_card_root, "method 'onInsuranceScanActionClickAsked'");
    viewCardRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInsuranceScanActionClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.insurance_empty_state_card_action, "method 'onInsuranceScanActionClickAsked'");
    viewCardAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInsuranceScanActionClickAsked();
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target here makes the check above fail on any later call.
    this.target = null;

    viewCardRoot.setOnClickListener(null);
    viewCardRoot = null;
    viewCardAction.setOnClickListener(null);
    viewCardAction = null;
  }
}
