/*
 * Binds the views of one journal list row to the fields of a JournalsAdapter.ViewHolder, and later
 * clears them. The constructor finds each view in source by its resource id, checks its type and
 * assigns it to the matching target field. unbind nulls every one of those fields and drops the
 * target, so each binding can be undone once; a second unbind throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.buttons.TertiaryButton;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.walmart.caredroid.R;

public class JournalsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public JournalsAdapter.ViewHolder target;

  /**
   * Each lookup is a required one: the quoted field name goes into the error raised when source
   * lacks the id or the view has another type, so this holder only suits rows inflated from a
   * layout containing all ten ids.
   */
  public JournalsAdapter$ViewHolder_ViewBinding(JournalsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mDateView = Utils.findRequiredViewAsType(source, R.id.view_date_clock_date, "field 'mDateView'", TextView.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.view_date_clock_time, "field 'mTimeView'", TextView.class);
    target.mPhotoParentView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_photo_container, "field 'mPhotoParentView'", ViewGroup.class);
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_photo, "field 'mPhotoView'", ImageView.class);
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_avatar, "field 'mAvatarView'", AvatarCircleView.class);
    target.mAuthorView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_name, "field 'mAuthorView'", TextView.class);
    target.mBodyView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_body_txt, "field 'mBodyView'", TextView.class);
    target.mCommentButton = Utils.findRequiredViewAsType(source, R.id.list_item_journal_comment_bton, "field 'mCommentButton'", TertiaryButton.class);
    target.mStatusMessageView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_status_message, "field 'mStatusMessageView'", TextView.class);
    // mStatusView is declared as a plain View, so this lookup checks presence only and casts to no
    // narrower type.
    target.mStatusView = Utils.findRequiredView(source, R.id.list_item_journal_status, "field 'mStatusView'");
  }

  @Override
  public void unbind() {
    JournalsAdapter.ViewHolder target = this.target;
    // target is nulled before the fields are cleared, so a repeated unbind finds null here and
    // throws instead of silently clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDateView = null;
    target.mTimeView = null;
    target.mPhotoParentView = null;
    target.mPhotoView = null;
    target.mAvatarView = null;
    target.mAuthorView = null;
    target.mBodyView = null;
    target.mCommentButton = null;
    target.mStatusMessageView = null;
    target.mStatusView = null;
  }
}
