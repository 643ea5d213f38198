/*
 * Binds the four child views of a beloved row to the fields of a BelovedsAdapter.ViewHolder,
 * looking each up by id in the row view. Utils.findRequiredViewAsType fails when a view is missing
 * or of another type. unbind nulls the same fields and drops the holder.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.walmart.caredroid.R;

public class BelovedsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public BelovedsAdapter.ViewHolder target;

  public BelovedsAdapter$ViewHolder_ViewBinding(BelovedsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.list_item_beloved_name, "field 'mName'", TextView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_beloved_avatar, "field 'mAvatar'", AvatarProgressCircleView.class);
    target.mYourProfileIndicator = Utils.findRequiredViewAsType(source, R.id.list_item_beloved_your_profile_indicator, "field 'mYourProfileIndicator'", TextView.class);
    target.mCheckMark = Utils.findRequiredViewAsType(source, R.id.list_item_beloved_checkmark, "field 'mCheckMark'", ImageView.class);
  }

  @Override
  public void unbind() {
    BelovedsAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mAvatar = null;
    target.mYourProfileIndicator = null;
    target.mCheckMark = null;
  }
}
