/*
 * Binds the avatar, name and check mark views of a helper picker row into a ViewHolder's fields,
 * then clears them on unbind. The constructor looks up each id under the source view, and
 * ButterKnife's required lookup throws if a view is absent or of another type.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.walmart.caredroid.R;

public class HelperPickerDialogFragment$ViewHolder_ViewBinding implements Unbinder {
  public HelperPickerDialogFragment.ViewHolder target;

  @UiThread
  public HelperPickerDialogFragment$ViewHolder_ViewBinding(HelperPickerDialogFragment.ViewHolder target,
      View source) {
    this.target = target;

    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_helper_picker_avatar, "field 'mAvatar'", AvatarCircleView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.list_item_helper_picker_name, "field 'mName'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.list_item_helper_picker_check, "field 'mCheckBox'", CheckedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelperPickerDialogFragment.ViewHolder target = this.target;
    // A second unbind throws, because the first one nulled target, so each binding may be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.mAvatar = null;
    target.mName = null;
    target.mCheckBox = null;
  }
}
