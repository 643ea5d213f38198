/*
 * Shows one note read-only and routes its edit, delete and close requests to a ModuleCallback.
 * onCreate builds an ORMLite query for the non-deleted note whose id and person local id come from
 * the fragment URI. onActivityCreated starts a loader on that prepared query. onLoadFinished fills
 * the body and update phrase, plus the author name and avatar when a contact row exists. An empty
 * result closes the viewer, and a successful, finished notes sync for the same person restarts the
 * loader. mExNote, set by each load, is what enables the delete dialog.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.NotesSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.NoteDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedNote;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.ArrayList;

import app.helpers.AppHelper;

/**
 * Note module main ui.
 *
 */
public class NoteViewerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks
{
   // ------------------------------------------------------
   // DEBUG
   // ------------------------------------------------------

   /** Logs tag. */
   public static final String TAG = NoteViewerFragment.class.getSimpleName();

   // ------------------------------------------------------
   // ATTRIBUTES
   // ------------------------------------------------------

   public static final int NOTE_DETAIL_LOADER_ID = Authorities.createLoaderId(TAG, "noteDetailLoader");

   // ------------------------------------------------------
   // ANDROID
   // ------------------------------------------------------

   @BindView(R.id.module_note_viewer_toolbar)
   public Toolbar mToolbar;

   @BindView(R.id.module_note_viewer_body)
   public TextView mNoteBody;

   @BindView(R.id.module_note_viewer_last_author)
   public TextView mNoteLastAuthor;

   @BindView(R.id.module_note_viewer_last_updated_at)
   public TextView mNoteLastUpdatedAt;

   @BindView(R.id.module_note_viewer_last_author_avatar_image)
   public AvatarCircleView mAuthorView;

   /**
    * Holds the filter on person local id, note id and is_deleted; it is built once in onCreate and
    * turned into mNotePreparedQuery.
    */
   public QueryBuilder<Note, Long> mNoteQuery;

   /**
    * Null after a reported preparation failure in onCreate; otherwise this is the query the detail
    * loader runs.
    */
   public PreparedQuery<Note> mNotePreparedQuery;

   /**
    * Null until a load delivers a note, and onDeleteItemAsked does nothing while it is null.
    */
   public ExpandedNote mExNote;

   /**
    * Starts as the fallback instance so the field is never null; onCreate swaps in the parent
    * fragment when one is set.
    */
   public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

   /**
    * The root view returned by BaseFragment.onCreateView, which is also handed back to the
    * framework.
    */
   public View mContent;

   // ------------------------------------------------------
   // LIFECYCLE
   // ------------------------------------------------------

   public static NoteViewerFragment newInstance(final Uri uri)
   {
      final NoteViewerFragment result = new NoteViewerFragment();
      final Bundle args = new Bundle();
      args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
      result.setArguments(args);
      // A retained fragment does not rerun onCreate on a configuration change, so the built
      // queries and mExNote survive it.
      result.setRetainInstance(true);
      return result;
   }

   // ------------------------------------------------------
   // LIFECYCLE
   // ------------------------------------------------------

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);

      mUriLoader.start();

      final LoaderManager loaderManager = LoaderManager.getInstance(this);
      // initLoader creates a loader only if none with this id exists; onDestroyView destroys it,
      // so each new view gets a fresh load.
      loaderManager.initLoader(NOTE_DETAIL_LOADER_ID, null, this);
   }

   // ------------------------------------------------------
   // CONFIRMATION ON DIALOG
   // ------------------------------------------------------

   @Override
   public void onConfirmationDialogOK()
   {
      // Deletion is delegated to a NoteDeleteAction bound to this viewer's URI and current
      // callback; the viewer itself changes no rows.
      new NoteDeleteAction(getBaseActivity(), getUri(), mCallback).setDeleted(Note.class, true);
   }

   // ------------------------------------------------------
   // FRAGMENT : CREATION
   // ------------------------------------------------------

   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Build a query to retrieve an expanded notes
      final Content content = Content.get();
      final Uri uri = getUri();
      try
      {
         // The three conditions pick the note whose _id and person_local_id come from the fragment
         // URI, and skip rows flagged is_deleted.
         mNoteQuery = ((NoteDao) content.getBaseDao(Note.class)).queryBuilder();
         mNoteQuery.where()
            .eq("person_local_id", ModuleUri.getPersonId(uri)).and()
            .eq("_id", ModuleUri.getEntityId(uri)).and()
            .eq("is_deleted", false)
            .queryForFirst();
      }
      catch (SQLException e)
      {
         // A failure while building the clause is fatal to the fragment, unlike a failure in
         // prepare() below, which is only reported.
         throw new RuntimeException(e);
      }

      try
      {
         mNotePreparedQuery = mNoteQuery.prepare();
      }
      catch (SQLException e)
      {
         CareDroidBugReport.report("Failed to build note prepared query", e);
         mNotePreparedQuery = null;
      }

      setHasOptionsMenu(true); // Must be called to have #onCreateOptionMenu() invoked.

      // The cast assumes the parent fragment implements ModuleCallback; any other parent makes
      // this line throw ClassCastException.
      mCallback = (mParentFragment != null) ? (ModuleCallback) mParentFragment : ModuleCallback.Fallback.INSTANCE;

      // Track analytics.
      Analytics.getInstance().trackModuleEvent("Item viewed", "Note", null);
   }

   // ------------------------------------------------------
   // LOADER
   // ------------------------------------------------------

   @SuppressWarnings("unchecked")
   @Override
   public Loader onCreateLoader(final int id, final Bundle args)
   {
      Loader result = null;

      // Only the detail loader id is served, as a session list loader over mNotePreparedQuery; any
      // other id gets null.
      return (id == NOTE_DETAIL_LOADER_ID)
          ? Content.get()
         .getBaseDao(Note.class)
         .getSessionListLoader(getActivity(), mNotePreparedQuery, true, SessionController.getInstance())
          : result;
   }

   @Override
   public void onLoadFinished(final Loader loader, final Object result)
   {
      final LoaderResult loaderResult = (LoaderResult) result;

      // Results for other loader ids are ignored; mRaw is read as the list of Note rows that the
      // query matched.
      if (loader.getId() == NOTE_DETAIL_LOADER_ID)
      {
         final ArrayList notes = (ArrayList) loaderResult.mRaw;

         if ((notes == null) || notes.isEmpty())
         {
            // The entity doesn't exist anymore in database: close the viewer.
            mCallback.onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(getUri()));
            return;
         }

         final FragmentActivity activity = getActivity();

         // Only the first matched row is shown, and a null element leaves the views as they were.
         final Note note = (Note) notes.get(0);
         if (note != null)
         {
            // Build the expanded notes.
            final ContactDao dao = (ContactDao) Content.get().getBaseDao(Contact.class);
            final QueryBuilder queryBuilder = dao.queryBuilder();

            Contact authorContact = null;

            try
            {
               // The author is found through the contact whose contact_for_person_id equals the
               // note's author id. On SQLException the error is reported and authorContact stays
               // null, so the note still shows without author details.
               authorContact = (Contact) queryBuilder.where()
                  .eq("contact_for_person_id", note.getAuthorId())
                  .queryForFirst();
            }
            catch (SQLException e)
            {
               CareDroidBugReport.report("Failed to build the expanded note.", e);
            }

            // Build view for UI from the note.
            mExNote = new ExpandedNote(note, authorContact);
            mNoteBody.setText(note.getBody());
            // The phrase is formatted from the module_note_list_updated_at string with the note's
            // formatted update time.
            mNoteLastUpdatedAt.setText(
               mExNote.mParent
                  .lastUpdatedAtPhrase(activity, R.string.module_note_list_updated_at,
                     ViewGroupUtilsApi14.formattedLastUpdatedAt(note)));
            // mAuthorContact may be null when the author has no contact row, so the name and the
            // avatar are shown only when it exists.
            if (mExNote.mAuthorContact != null)
            {
               mNoteLastAuthor.setText(mExNote.getNameOfLastUpdatingAuthor(activity));
               mAuthorView.load(mExNote.mAuthorContact.getAvatarMedium(), mExNote.mAuthorContact.getPersonLocalId());
            }
         }
      }
   }

   @Override
   public void onLoaderReset(final Loader loader)
   {
      // Empty on purpose.
   }

   // ------------------------------------------------------
   // FRAGMENT : OPTION ITEM
   // ------------------------------------------------------

   @Override
   public boolean onOptionsItemSelected(final MenuItem item)
   {
      final int itemId = item.getItemId();
      // This is the options-menu path for delete; the toolbar listener in onCreateView routes the
      // same item to onDeleteItemAsked.
      if (itemId == R.id.menu_delete)
      {
         onDeleteItemAsked();
      }
      return false;
   }

   public final void onDeleteItemAsked()
   {
      // Until a load delivers a note there is no title for the dialog, so the request is dropped.
      if ((mExNote != null) && (mExNote.mParent != null))
      {
         showConfirmationDialog(mExNote.mParent.getTitle(), getString(R.string.delete_confirmation_dialog_note));
      }
   }

   // ------------------------------------------------------
   // FRAGMENT : DESTRUCTION
   // ------------------------------------------------------

   @Override
   public void onDestroyView()
   {
      final LoaderManager loaderManager = LoaderManager.getInstance(this);
      // The loader is destroyed before super tears the view down, so no result is delivered to
      // views being released.
      loaderManager.destroyLoader(NOTE_DETAIL_LOADER_ID);

      super.onDestroyView();
   }

   // ------------------------------------------------------
   // SYNC
   // ------------------------------------------------------

   @SuppressWarnings("unused")
   @Subscribe
   public void onSyncNotesChanged(final NotesSyncEvent event)
   {
      final String msg = "onSyncNotesChanged(): event: " + event;

      // Only a completed (progress 100) successful sync counts; intermediate progress events and
      // failures are ignored.
      final int progress = event.mProgress;
      // Wait for 100% progress bar
      if ((progress == 100) && CareDroidException.isSuccess(event.mResult))
      {
         // Restart the loader only when our info are affected.
         final long eventLocalId = event.mLocalId;
         final long argsLocalId = ModuleUri.getPersonId(getUri());
         // For example, an event with mLocalId 12 while the URI's person id is 12 restarts the
         // loader, while an event for person 7 is ignored. The match is on the person, not on this
         // note's id.
         if (eventLocalId == argsLocalId)
         {
            final LoaderManager loaderManager = LoaderManager.getInstance(this);
            // restartLoader drops the previous loader and reruns the query, which also closes the
            // viewer if the sync removed the note.
            loaderManager.restartLoader(NOTE_DETAIL_LOADER_ID, null, this);
         }
      }
   }

   // ------------------------------------------------------
   // BASE FRAGMENT
   // ------------------------------------------------------

   @Override
   public boolean loadModuleUriComponents()
   {
      return true;
   }

   @Override
   public int getLayoutId()
   {
      return R.layout.fragment_module_note_viewer;
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
   {
      mContent = super.onCreateView(inflater, container, savedInstanceState);

      // mToolbar must already be bound when super.onCreateView returns, or this call throws
      // NullPointerException.
      mToolbar.inflateMenu(R.menu.toolbar_viewer);

      mToolbar.setNavigationOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(final View v)
         {
            // mCallback is read at click time, so this uses the callback set in onCreate.
            AppHelper.sendEditCloseCancelled(mCallback);
         }
      });

      mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
      {
         @Override
         public boolean onMenuItemClick(final MenuItem menuItem)
         {
            switch (menuItem.getItemId())
            {
               case R.id.menu_delete:
               {
                  onDeleteItemAsked();
                  return true;
               }
               case R.id.menu_edit:
               {
                  // The edit URI targets the same person and note id as this viewer's URI, under
                  // the "notes" segment that Config.getName returns, and the host receives it
                  // through mCallback.
                  final Uri updatedUri = ModuleUri.performActionEdit()
                     .forPerson(getUri())
                     .on("notes")
                     .withId(getUri())
                     .build();
                  mCallback.onModuleActionAsked(updatedUri);
                  return true;
               }
               default:
               {
                  return false;
               }
            }
         }
      });

      return mContent;
   }
}
