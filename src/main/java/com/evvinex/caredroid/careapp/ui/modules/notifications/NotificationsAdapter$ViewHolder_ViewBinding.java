/*
 * Binds the six views of a notification list row into a NotificationsAdapter.ViewHolder's public
 * fields by looking each one up by id in the row view, and nulls them again on unbind. Each
 * required lookup throws if the view is missing or of the wrong type, naming the field in its
 * message. unbind can only run once, because it clears target first and a second call finds it
 * null.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.walmart.caredroid.R;

public class NotificationsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public NotificationsAdapter.ViewHolder target;

  /**
   * source must be an inflated list_item_notification row, because all six ids are looked up in
   * it.
   */
  public NotificationsAdapter$ViewHolder_ViewBinding(NotificationsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_notification_avatar, "field 'mAvatar'", AvatarCircleView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.list_item_notification_icon, "field 'mIcon'", ImageView.class);
    target.mBody = Utils.findRequiredViewAsType(source, R.id.list_item_notification_text, "field 'mBody'", TextView.class);
    target.mTimeStamp = Utils.findRequiredViewAsType(source, R.id.list_item_notification_date, "field 'mTimeStamp'", TextView.class);
    target.mClockIcon = Utils.findRequiredViewAsType(source, R.id.list_item_notification_clock_img, "field 'mClockIcon'", ImageView.class);
    target.mUnreadIndicator = Utils.findRequiredView(source, R.id.list_item_notification_is_unread_indicator, "field 'mUnreadIndicator'");
  }

  @Override
  public void unbind() {
    NotificationsAdapter.ViewHolder target = this.target;
    // Guards against a second unbind, which would otherwise silently null fields a new binding
    // might own.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mIcon = null;
    target.mBody = null;
    target.mTimeStamp = null;
    target.mClockIcon = null;
    target.mUnreadIndicator = null;
  }
}
