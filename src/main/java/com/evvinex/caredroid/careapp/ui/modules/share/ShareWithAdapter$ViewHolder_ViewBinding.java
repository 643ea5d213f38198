/*
 * Binds the six views of a helper list row into a ShareWithAdapter.ViewHolder and later clears
 * them. The constructor looks up each field by id in the row view, and Butter Knife's Utils uses
 * the quoted field label in its error when a view is missing or of the wrong type. unbind nulls
 * the same fields and can run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.walmart.caredroid.R;

public class ShareWithAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ShareWithAdapter.ViewHolder target;

  public ShareWithAdapter$ViewHolder_ViewBinding(ShareWithAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.list_item_helper_avatar, "field 'mAvatarView'", AvatarCircleView.class);
    target.mFirstView = Utils.findRequiredViewAsType(source, R.id.list_item_helper_primary_name, "field 'mFirstView'", TextView.class);
    target.mSecondView = Utils.findRequiredViewAsType(source, R.id.list_item_helper_secondary_name, "field 'mSecondView'", TextView.class);
    target.mPhoneView = Utils.findRequiredViewAsType(source, R.id.list_item_helper_phone, "field 'mPhoneView'", TextView.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.list_item_helper_email, "field 'mEmailView'", TextView.class);
    // mSelectable is a plain View, so no type check is made for it, unlike the five fields above.
    target.mSelectable = Utils.findRequiredView(source, R.id.list_item_helper_selectable, "field 'mSelectable'");
  }

  @Override
  public void unbind() {
    ShareWithAdapter.ViewHolder target = this.target;
    // A second call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mFirstView = null;
    target.mSecondView = null;
    target.mPhoneView = null;
    target.mEmailView = null;
    target.mSelectable = null;
  }
}
