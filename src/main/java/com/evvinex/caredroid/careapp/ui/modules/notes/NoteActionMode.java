package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

/**
 * Handle selections in the list fragment and creates an action mode to manage the deletion of those selected notes.
 */
public final class NoteActionMode extends EntityDeleteActionMode<Note>
{
   public NoteActionMode(final Activity activity, final Uri owningUri, final ModuleCallback callback)
   {
      super(activity);
      // The delete action carries the owning URI and callback so the base action mode can run
      // deletion and notify the host.
      mEntityAction = new NoteDeleteAction(activity, owningUri, callback);
   }
}
