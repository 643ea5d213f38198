/*
 * Binds the notifications fragment's toolbar from the inflated layout and clears it on unbind.
 * Binding fails when the layout lacks the toolbar id or the view there is not a Toolbar.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class NotificationsFragment_ViewBinding implements Unbinder
{
   public NotificationsFragment target;

   public NotificationsFragment_ViewBinding(NotificationsFragment target, View source)
   {
      this.target = target;

      target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_notifications_toolbar, "field 'mToolbar'", Toolbar.class);
   }

   @Override
   public void unbind()
   {
      NotificationsFragment target = this.target;
      if (target == null)
      {
         throw new IllegalStateException("Bindings already cleared.");
      }
      // The target is nulled before the field is cleared, so a second unbind hits the exception
      // above.
      this.target = null;

      target.mToolbar = null;
   }
}
