/*
 * Binds and unbinds NoteEditFragment.mBodyEdit under Butterknife's Unbinder contract. The
 * constructor looks the field up in the source view, and unbind clears it once, throwing
 * IllegalStateException if called again.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.walmart.caredroid.R;

public class NoteEditFragment_ViewBinding implements Unbinder
{
   public NoteEditFragment target;

   public NoteEditFragment_ViewBinding(NoteEditFragment target, View source)
   {
      this.target = target;

      target.mBodyEdit = Utils.findRequiredViewAsType(source, R.id.module_note_edit_body_edit, "field 'mBodyEdit'", ClearEditText.class);
   }

   @Override
   public void unbind()
   {
      NoteEditFragment target = this.target;
      if (target == null)
      {
         throw new IllegalStateException("Bindings already cleared.");
      }
      this.target = null;

      target.mBodyEdit = null;
   }
}
