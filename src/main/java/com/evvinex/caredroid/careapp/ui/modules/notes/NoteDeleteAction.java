package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

/**
 * All checked notes must be marked as deleted in database. A syncWrapper must be fired against synchronize the Note module.
 */
public final class NoteDeleteAction extends EntityDeleteAction
{
   /***
    * Constructor.
    *
    * @param activity The activity that triggers the delete action.
    * @param owningUri The uri of the item that make this delete action possible.
    * @param callback A communication interface between module and host you can customize inside your modules.
    */
   public NoteDeleteAction(@NonNull final Activity activity, @NonNull final Uri owningUri,
                           @Nullable final ModuleCallback callback)
   {
      super(activity, owningUri, callback);
   }

   @Override
   public long getEntityId()
   {
      // The entity id is read from the owning URI, so that URI must carry a note id.
      return ModuleUri.getEntityId(mUri);
   }

   @Override
   public void onFinishActionAsked()
   {
      final Context context = getContext();
      if (context != null)
      {
         // The person id comes from the URI, so a sync runs only for the person whose note was
         // removed.
         final long personLocalId = ModuleUri.getPersonId(mUri);

         // Notify observers before syncing so lists drop the deleted note at once instead of
         // waiting for the sync.
         Content.get().getSyncableDao(Note.class, true).notifyContentChanges();
         // Content type 4 matches Config.getContentType(); a different value would sync some other
         // module.
         UiUtils.sync(context, personLocalId, new Integer[]{ Integer.valueOf(4) });
      }

      // Notify parent navigation has changed if needed.
      getModuleCallback().onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(mUri));

      // Track analytics.
      Analytics.getInstance().trackModuleEvent("Item removed", "Note", null);
   }
}
