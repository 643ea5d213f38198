/*
 * Turns an action-mode delete into a calendar delete request. start builds a query for the event
 * row whose id is in the URI, subscribes to the Otto bus and asks Content to restore that row
 * under CALENDAR_EVENT_LOADER_ID. onRestoreEvent takes the loaded event, computes its flags and
 * broadcasts a type 32 request through CalendarController, which handlers such as the delete
 * manager fragment answer with a confirmation dialog. The subscription is then dropped.
 * onFinishActionAsked asks the module callback to close.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.Activity;
import android.net.Uri;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

public final class CalendarEventDeleteAction extends EntityDeleteAction {
  /**
   * The tag is the simple name of CalendarEventActionMode, and the loader id below is derived from
   * it.
   */
  public static final String TAG = CalendarEventActionMode.class.getSimpleName();
  public static final long CALENDAR_EVENT_LOADER_ID = Authorities.createLoaderId(TAG, "calendarEventLoaderId");

  public CalendarEventDeleteAction(Activity activity, Uri entityUri, ModuleCallback callback) {
    super(activity, entityUri, callback);
  }

  @Override
  public long getEntityId() {
    return ModuleUri.getEntityId(mUri);
  }

  @Override
  public void onFinishActionAsked() {
    // Closes by sending the URI that makeDefaultCloseUri derives from the entity URI.
    getModuleCallback().onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(mUri));
  }

  @SuppressWarnings("unchecked")
  @Subscribe
  public void onRestoreEvent(RestoreContentEvent event) {
    if (event.mLoaderId == CALENDAR_EVENT_LOADER_ID) {
      if (CareDroidException.isSuccess(event.mResult) && event.mContent != null) {
        final CalendarEvent calendarEvent = (CalendarEvent) event.mContent;
        final long startMillis = calendarEvent.getStartMillis();
        final long endMillis = calendarEvent.getEndMillis();
        final long localId = calendarEvent.getLocalId();
        // The flags carry the recurrence bits (0x20, 0x40) that the delete handler uses to choose
        // which dialog to show.
        final long flags = Calendars.calculateEventFlags(calendarEvent);
        // 32 is the delete event type.
        CalendarController.getInstance().sendEventRelatedEventWithExtra(32L, localId, startMillis, endMillis, 0, 0, flags, -1L);
      }
      // Unregisters on any result with this id, success or failure, so each start call is handled
      // at most once.
      EventProvider.BUS.unregister(this);
    }
  }

  @Override
  public <T extends BaseCachedModel> void start(Class<T> typeClass) {
    try {
      QueryBuilder queryBuilder = Content.get().getBaseDao(CalendarEvent.class).queryBuilder();
      queryBuilder.where().eq("_id", ModuleUri.getEntityId(mUri));
      // Registering before the restore request means a result posted during or after it still
      // reaches onRestoreEvent.
      EventProvider.BUS.register(this);
      Content.get().edit().restore(CALENDAR_EVENT_LOADER_ID, CalendarEvent.class, queryBuilder, null);
    }
    catch (SQLException ex) {
      // If the query cannot be built or issued, the failure is reported and no delete request is
      // broadcast.
      CareDroidBugReport.report("Failed to delete the entity by the action mode.", ex);
    }
  }
}
