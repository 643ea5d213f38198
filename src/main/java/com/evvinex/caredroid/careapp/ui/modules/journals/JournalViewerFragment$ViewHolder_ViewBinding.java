/*
 * Binds the views of one comment row to JournalViewerFragment.ViewHolder and clears them again.
 * The constructor finds each required view in the inflated row and, for typed fields, casts it.
 * unbind then sets every field back to null, and it can succeed only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.walmart.caredroid.R;

public class JournalViewerFragment$ViewHolder_ViewBinding implements Unbinder {
  public JournalViewerFragment.ViewHolder target;

  public JournalViewerFragment$ViewHolder_ViewBinding(JournalViewerFragment.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup searches the given source row by id; the quoted field name goes into the error
    // raised when a required view is missing or has the wrong type.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.list_item_comment_avatar, "field 'mAvatarView'", AvatarCircleView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.list_item_comment_name, "field 'mNameView'", TextView.class);
    target.mBodyView = Utils.findRequiredViewAsType(source, R.id.list_item_comment_body, "field 'mBodyView'", TextView.class);
    target.mDateView = Utils.findRequiredViewAsType(source, R.id.view_date_clock_date, "field 'mDateView'", TextView.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.view_date_clock_time, "field 'mTimeView'", TextView.class);
    // mStatusView is declared as a plain View, so it is looked up without a type cast.
    target.mStatusView = Utils.findRequiredView(source, R.id.list_item_comment_status, "field 'mStatusView'");
    target.mStatusMessageView = Utils.findRequiredViewAsType(source, R.id.list_item_comment_status_message, "field 'mStatusMessageView'", TextView.class);
  }

  @Override
  public void unbind() {
    JournalViewerFragment.ViewHolder target = this.target;
    // A second unbind throws, because target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mNameView = null;
    target.mBodyView = null;
    target.mDateView = null;
    target.mTimeView = null;
    target.mStatusView = null;
    target.mStatusMessageView = null;
  }
}
