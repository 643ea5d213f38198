/*
 * Fills the five view fields of NoteViewerFragment from the inflated source view and clears them
 * again in unbind, following Butterknife's Unbinder contract.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.walmart.caredroid.R;

public class NoteViewerFragment_ViewBinding implements Unbinder
{
   public NoteViewerFragment target;

   public NoteViewerFragment_ViewBinding(NoteViewerFragment target, View source)
   {
      this.target = target;

      // findRequiredViewAsType throws when a listed id is absent from the layout, so each id here
      // must exist in the viewer layout.
      target.mNoteBody = Utils.findRequiredViewAsType(source, R.id.module_note_viewer_body, "field 'mNoteBody'", TextView.class);
      target.mNoteLastAuthor = Utils.findRequiredViewAsType(source, R.id.module_note_viewer_last_author, "field 'mNoteLastAuthor'", TextView.class);
      target.mNoteLastUpdatedAt = Utils.findRequiredViewAsType(source, R.id.module_note_viewer_last_updated_at, "field 'mNoteLastUpdatedAt'", TextView.class);
      target.mAuthorView = Utils.findRequiredViewAsType(source, R.id.module_note_viewer_last_author_avatar_image, "field 'mAuthorView'", AvatarCircleView.class);
      target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_note_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
   }

   @Override
   public void unbind()
   {
      NoteViewerFragment target = this.target;
      if (target == null)
      {
         throw new IllegalStateException("Bindings already cleared.");
      }
      // Nulling target first makes a second unbind call throw instead of clearing the fields
      // twice.
      this.target = null;

      // The views are dropped so the retained fragment holds no references to a destroyed layout.
      target.mNoteBody = null;
      target.mNoteLastAuthor = null;
      target.mNoteLastUpdatedAt = null;
      target.mAuthorView = null;
      target.mToolbar = null;
   }
}
