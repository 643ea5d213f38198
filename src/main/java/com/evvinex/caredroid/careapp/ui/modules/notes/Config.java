/*
 * Registers the notes module with the host: bindUris maps NotesResolver.NOTES_URI and
 * NotesViewerResolver.NOTES_URI to new resolvers that share mContext and this config. The
 * remaining overrides report the module's icon, model class, name, title, analytics label and
 * content type.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

/**
 * Note module config.
 */
public class Config extends ModuleConfig
{
   public Config(final Context context)
   {
      super(context);
   }

   @Override
   public void bindUris(final ModuleCiuriMatcher ciuriMatcher)
   {
      ciuriMatcher.addURI(NotesResolver.NOTES_URI, new NotesResolver(mContext, this));
      ciuriMatcher.addURI(NotesViewerResolver.NOTES_URI, new NotesViewerResolver(mContext, this));
   }

   @Override
   public Drawable getIcon()
   {
      return ContextCompat.getDrawable(mContext, R.drawable.icon_notes);
   }

   @Override
   public Class getModelClass()
   {
      return Note.class;
   }

   @Override
   public String getName()
   {
      // The same "notes" segment is passed to ModuleUri's on() when NoteViewerFragment builds its
      // edit URI.
      return "notes";
   }

   @Override
   public String getTitle()
   {
      return mContext.getString(R.string.module_title_notes);
   }

   @Override
   public String getAnalyticsType()
   {
      return "Note";
   }

   @Override
   public int getContentType()
   {
      // The same literal appears in the type array that NoteDeleteAction passes to UiUtils.sync
      // after a deletion.
      return 4;
   }
}
