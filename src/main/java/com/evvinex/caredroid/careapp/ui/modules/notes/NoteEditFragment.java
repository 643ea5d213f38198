/*
 * Edits a single note body within the BaseEditFragment draft cycle. getEmptyDraft builds a new
 * Note for the selected person, and restoreFieldsFromDraft copies the draft body into mBodyEdit.
 * prepareDraftFromFields copies the trimmed text back. isDraftValid rejects an unusable body with
 * an alert toast, and prepareDraftForCommit stamps the timestamps and the updating author. Each
 * method casts mDraft to Note, so a draft of any other type would throw ClassCastException.
 * onDraftLoaded opens the soft keyboard on the body field after a short delay.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.walmart.caredroid.R;

/**
 * Note module edition.
 */
public class NoteEditFragment extends BaseEditFragment
{
   /** Logs tag. */
   public static final String TAG = NoteEditFragment.class.getSimpleName();

   // ------------------------------------------------------
   // ANDROID UI
   // ------------------------------------------------------

   /** The note body input. */
   @BindView(R.id.module_note_edit_body_edit)
   public ClearEditText mBodyEdit;

   /**
    * Bound to the looper of the thread that constructs the fragment; the delayed keyboard runnable
    * in onDraftLoaded runs on that looper.
    */
   public final Handler mHandler = new Handler();

   // ------------------------------------------------------
   // CONSTRUCTORS
   // ------------------------------------------------------

   public static NoteEditFragment newInstance(final Uri uri)
   {
      final NoteEditFragment result = new NoteEditFragment();
      final Bundle args = new Bundle();
      args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
      result.setArguments(args);
      // Keeps this instance and its fields across configuration changes of the host activity.
      result.setRetainInstance(true);
      return result;
   }

   // ------------------------------------------------------
   // BASE EDIT FRAGMENT
   // ------------------------------------------------------

   @NonNull
   @Override
   public BaseCachedModel getEmptyDraft()
   {
      // Must affect the notes on which person it is about.
      final Note newDraft = Note.create(mPersonSelected.getLocalId());

      // The draft is tied to the selected person by both its local id and its id, while the author
      // is the person held in mPersonYou.
      newDraft.setPersonId(mPersonSelected.getId());
      newDraft.setAuthorId(mPersonYou.getId());

      return newDraft;
   }

   @Override
   public boolean isDraftValid()
   {
      if (!ViewGroupUtilsApi14.isFieldIsValid(((Note) mDraft).getBody()))
      {
         final FragmentActivity activity = getActivity();
         CareDroidToast.showText(activity, R.string.module_note_edit_write_something, CareDroidToast.Style.ALERT);
         return false;
      }

      return true;
   }

   @Override
   public void onDraftLoaded()
   {
      if (!ensureView())
      {
         return;
      }

      mHandler.postDelayed(new Runnable()
      {
         @Override
         public void run()
         {
            // The view may be gone after the 500 ms wait, so it is checked again before mBodyEdit
            // is touched.
            if (NoteEditFragment.this.ensureView())
            {
               ViewGroupUtilsApi14.changeKeyboardVisibilityFromWindow(NoteEditFragment.this.getActivity(), mBodyEdit, true);
            }
         }
      }, 500L);
   }

   @Override
   public void prepareDraftForCommit()
   {
      // One timestamp serves both fields, so a first commit gets equal createdAt and updatedAt,
      // and later commits move only updatedAt.
      final String now = ViewGroupUtilsApi14.getTimeNowUTCStr();
      // really save the field only when the record is new.
      if (TextUtils.isEmpty(((Note) mDraft).getCreatedAt()))
      {
         ((Note) mDraft).setCreatedAt(now);
      }
      ((Note) mDraft).setUpdatedAt(now);
      ((Note) mDraft).setUpdateAuthorId(mPersonYou.getId());
   }

   @Override
   public void prepareDraftFromFields()
   {
      ((Note) mDraft).setBody(mBodyEdit.getTrimmedText());
   }

   @Override
   public void restoreFieldsFromDraft()
   {
      if (ensureView() && mDraft != null)
      {
         mBodyEdit.setText(((Note) mDraft).getBody());
      }
   }

   @Override
   public int getLayoutId()
   {
      return R.layout.fragment_module_note_edit;
   }
}
