/*
 * Looks up the toolbar with the calendar viewer's id in the given view and sets it on the viewer
 * fragment's mToolbar. unbind nulls it again and fails if run twice.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class CalendarViewerFragment_ViewBinding implements Unbinder
{
   public CalendarViewerFragment target;

   public CalendarViewerFragment_ViewBinding(CalendarViewerFragment target, View source)
   {
      this.target = target;

      // The lookup fails if the layout has no view with this id or the view is not a Toolbar, so
      // after binding mToolbar is never null.
      target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_calendar_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
   }

   @Override
   public void unbind()
   {
      CalendarViewerFragment target = this.target;
      if (target == null)
      {
         throw new IllegalStateException("Bindings already cleared.");
      }
      this.target = null;

      target.mToolbar = null;
   }
}
