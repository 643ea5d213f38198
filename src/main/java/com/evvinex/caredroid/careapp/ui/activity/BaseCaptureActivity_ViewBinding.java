/*
 * Extends the base binding with the two multi-window prompt views; both are required, so a layout
 * missing either fails at bind time.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class BaseCaptureActivity_ViewBinding extends BaseActivity_ViewBinding {
  public BaseCaptureActivity target;

  @UiThread
  public BaseCaptureActivity_ViewBinding(BaseCaptureActivity target, View source) {
    // The superclass binds the shared BaseActivity fields first.
    super(target, source);

    // This target field hides the superclass one, so both classes hold their own reference.
    this.target = target;

    target.mMultiWindowPromptRoot = Utils.findRequiredView(source, R.id.capture_scan_multi_window_root, "field 'mMultiWindowPromptRoot'");
    target.mMultiWindowPromptView = Utils.findRequiredViewAsType(source, R.id.capture_scan_multi_window_prompt, "field 'mMultiWindowPromptView'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseCaptureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMultiWindowPromptRoot = null;
    target.mMultiWindowPromptView = null;

    // Runs after this class's fields are cleared; the superclass checks its own target, so its
    // guard works on its own.
    super.unbind();
  }
}
