/*
 * Finds the toolbar in the calendar fragment's layout and assigns it to the fragment's mToolbar.
 * unbind clears that field again, and each binding can be unbound only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class CalendarFragment_ViewBinding implements Unbinder
{
   public CalendarFragment target;

   public CalendarFragment_ViewBinding(CalendarFragment target, View source)
   {
      this.target = target;

      target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_calendar_toolbar, "field 'mToolbar'", Toolbar.class);
   }

   @Override
   public void unbind()
   {
      CalendarFragment target = this.target;
      if (target == null)
      {
         // A second unbind fails here, because the first one set target to null.
         throw new IllegalStateException("Bindings already cleared.");
      }
      this.target = null;

      target.mToolbar = null;
   }
}
