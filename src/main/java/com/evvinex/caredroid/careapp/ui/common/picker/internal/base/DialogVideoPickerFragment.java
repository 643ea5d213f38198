/*
 * Shows a cancelable list dialog for choosing a video source and passes the choice to a Callback.
 * onCreateDialog builds the dialog with this fragment as the item listener. onClick maps item 0 to
 * camera recording and item 1 to the gallery, and a cancelled dialog reaches onCancel. A logging
 * Fallback stands in until setCallback is given a listener, and the retained instance keeps that
 * listener across activity recreation.
 */
package com.evvinex.caredroid.careapp.ui.common.picker.internal.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.walmart.caredroid.R;

public class DialogVideoPickerFragment extends PatchedDialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = DialogVideoPickerFragment.class.getSimpleName();

    /**
     * Defaults to the shared Fallback. The field is public, so direct assignment bypasses the null
     * handling in setCallback.
     */
    public Callback mCallback = Fallback.INSTANCE;

    public void setCallback(Callback iCallback) {
        // A null argument restores the Fallback, so the dialog handlers still have a target to
        // call.
        mCallback = iCallback != null ? iCallback : Fallback.INSTANCE;
    }

    @Override
    public void onCancel(final DialogInterface iDialog) {
        mCallback.onVideoPickerCancelAsked();
    }

    @Override
    public void onClick(final DialogInterface iDialog, final int iSelectedId) {
        // The mapping depends on the order of entries in the array passed to setItems: 0 for the
        // camera, 1 for the gallery. Other positions do nothing.
        if (iSelectedId == 0) {
            mCallback.onVideoPickerCameraAsked();
        }
        else if (iSelectedId == 1) {
            mCallback.onVideoPickerGalleryAsked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it mCallback, when the host activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle iSavedInstanceState) {
        final ComponentAlertDialogBuilder dialogBuilder = new ComponentAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.video_picker_title);
        // The item labels come from the same photo_picker_choices array as the image dialog, so
        // both dialogs list the same choices in the same order; only the title differs.
        dialogBuilder.setItems(R.array.photo_picker_choices, this);
        dialogBuilder.setCancelable(true);

        return dialogBuilder.create();
    }

    public interface Callback {

        void onVideoPickerCameraAsked();

        void onVideoPickerCancelAsked();

        void onVideoPickerGalleryAsked();

    }

    /**
     * Shared default listener that only logs a warning for each event.
     */
    public final static class Fallback implements Callback {

        public final static Callback INSTANCE = new Fallback();

        @Override
        public void onVideoPickerCameraAsked() {
            Log.w(TAG, "Fallback : onVideoPickerCameraAsked()");
        }

        @Override
        public void onVideoPickerCancelAsked() {
            Log.w(TAG, "Fallback : onVideoPickerCancelAsked()");
        }

        @Override
        public void onVideoPickerGalleryAsked() {
            Log.w(TAG, "Fallback : onVideoPickerGalleryAsked()");
        }

    }

}
