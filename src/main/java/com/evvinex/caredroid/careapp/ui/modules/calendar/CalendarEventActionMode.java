/*
 * Action mode for deleting a calendar event: it reuses the generic entity delete action mode and
 * installs a CalendarEventDeleteAction built from the same activity, entity URI and callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class CalendarEventActionMode extends EntityDeleteActionMode<CalendarEvent> {
  public CalendarEventActionMode(Activity activity, Uri entityUri, ModuleCallback callback) {
    super(activity);
    mEntityAction = new CalendarEventDeleteAction(activity, entityUri, callback);
  }
}
