package com.evvinex.caredroid.pods.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

/**
 * Replacement for {@link DialogFragment} used across the application, which keeps
 * retained dialogs from being dismissed when their view is destroyed and registers
 * itself on the event bus while attached.
 */
public class PatchedDialogFragment extends DialogFragment
{
   /**
    * Reads the fragment uri from the arguments.
    *
    * @return the uri, null if there is none to retrieve
    */
   public Uri getUri()
   {
      // Returns null when no fragment uri argument has been set.
      return getArguments().getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG);
   }

   @Override
   public void onAttach(final Context activity)
   {
      super.onAttach(activity);
      // Stays registered on the event bus until onDetach unregisters it.
      EventProvider.BUS.register(this);
   }

   @Override
   public void onDestroyView()
   {
      // Keep a retained dialog from being dismissed when its view is destroyed.
      final Dialog dialog = getDialog();
      if (dialog != null && getRetainInstance())
      {
         // With no dismiss message, the dismiss done in super.onDestroyView is not reported back
         // as a dismissal, so the retained fragment is not removed.
         dialog.setDismissMessage(null);
      }

      super.onDestroyView();
   }

   @Override
   public void onDetach()
   {
      /*
       * Make sure that the current state of the DialogFragment is correctly set
       */
      // DialogFragment.onDetach marks a dialog not shown through show() and not yet dismissed as
      // dismissed.
      super.onDetach();
      EventProvider.BUS.unregister(this);
   }

   @Override
   public void show(FragmentManager fragmentManager, String tag)
   {
      if (fragmentManager == null) {
         // throw null raises a NullPointerException.
         throw null;
      }
      // The transaction is created directly on the manager. Any commit failure returns 0 and is
      // dropped.
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      this.show(fragmentTransaction, tag, false);
   }

   @Override
   public int show(final FragmentTransaction transaction, final String tag)
   {
      return this.show(transaction, tag, false);
   }

   /**
    * Adds this fragment to the transaction and commits it, optionally allowing
    * state loss, ignoring any {@link IllegalStateException} thrown.
    *
    * @return the commit identifier, or 0 if the commit failed
    */
   public int show(
         final FragmentTransaction transaction,
         final String tag,
         final boolean allowStateLoss)
   {
      int successCode = 0;

      try
      {
         // Container id 0 adds the fragment without placing it in a layout view.
         transaction.add(this, tag);
         // commit() throws IllegalStateException once the host state is saved, so the exception is
         // caught below.
         successCode = allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
      }
      catch (final IllegalStateException ex)
      {
         /*
          * Ignored
          */
      }
      return successCode;
   }
}
