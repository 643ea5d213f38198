/*
 * Connects the fragment's layout to its three buttons. The constructor looks up each required
 * view, keeps a reference to it and installs a debouncing click listener that forwards to the
 * target fragment's mCallback; the self-care view is also written into the fragment's
 * mSelfCareButtonRoot. unbind undoes all of this, clearing the listeners and references so the
 * views no longer reach the fragment.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class InviteBelovedFragment_ViewBinding implements Unbinder {
  public InviteBelovedFragment target;

  public View selfCareButtonView;

  public View contactButtonView;

  public View inputButtonView;

  public InviteBelovedFragment_ViewBinding(final InviteBelovedFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, and this text names the field
    // and method in that failure message.
    view = Utils.findRequiredView(source, R.id.invite_beloved_self_care_button, "field 'mSelfCareButtonRoot' and method 'onInviteSelfCareButtonClickAsked'");
    target.mSelfCareButtonRoot = view;
    selfCareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // mCallback and mContact are read at click time, not at bind time, so values set on the
        // fragment after binding are the ones used.
        target.mCallback.onCreateBelovedAsked(target.mContact);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_beloved_contact_button, "method 'onInviteContactButtonClickAsked'");
    contactButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The fragment's TAG string is what reaches the callback as the contact name.
        target.mCallback.onInviteBelovedContactAsked(InviteBelovedFragment.TAG);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_beloved_input_button, "method 'onInviteInputButtonClickAsked'");
    inputButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.mCallback.onInviteSomeoneBelovedAsked();
      }
    });
  }

  @Override
  public void unbind() {
    InviteBelovedFragment target = this.target;
    // Clearing target first makes a second call throw, so each binding can be unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelfCareButtonRoot = null;

    selfCareButtonView.setOnClickListener(null);
    selfCareButtonView = null;
    contactButtonView.setOnClickListener(null);
    contactButtonView = null;
    inputButtonView.setOnClickListener(null);
    inputButtonView = null;
  }
}
