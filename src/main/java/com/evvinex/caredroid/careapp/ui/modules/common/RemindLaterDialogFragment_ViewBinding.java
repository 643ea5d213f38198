/*
 * Butterknife binder that connects the three views of RemindLaterDialogFragment to its fields and
 * routes clicks on the call-to-action button to onRemindMeLaterCtaClickAsked. unbind reverses all
 * of this once.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.walmart.caredroid.R;

public class RemindLaterDialogFragment_ViewBinding implements Unbinder {
  public RemindLaterDialogFragment target;

  public View ctaView;

  public RemindLaterDialogFragment_ViewBinding(final RemindLaterDialogFragment target,
      View source) {
    this.target = target;

    // Each lookup fails if its view is missing or has a different type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.dialog_fragment_remind_me_later_title, "field 'mTitleView'", TextView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.dialog_fragment_remind_me_later_message, "field 'mMessageView'", ComponentSpannableTextView.class);
    View view;
    target.mCtaView = Utils.castView(view = Utils.findRequiredView(source, R.id.dialog_fragment_remind_me_later_cta, "field 'mCtaView' and method 'onRemindMeLaterCtaClickAsked'"), R.id.dialog_fragment_remind_me_later_cta, "field 'mCtaView'", TextView.class);
    // The button is kept so unbind can detach its click listener.
    ctaView = view;
    // The debouncing listener drops clicks that follow another too quickly, so a double tap does
    // not report twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRemindMeLaterCtaClickAsked();
      }
    });
  }

  @Override
  public void unbind() {
    RemindLaterDialogFragment target = this.target;
    if (target == null) {
      // A second unbind call fails here, because target was set to null by the first.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTitleView = null;
    target.mMessageView = null;
    target.mCtaView = null;

    ctaView.setOnClickListener(null);
    ctaView = null;
  }
}
