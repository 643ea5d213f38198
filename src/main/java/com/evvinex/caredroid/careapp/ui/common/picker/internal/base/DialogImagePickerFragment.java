/*
 * Shows a cancelable list dialog of picture sources and passes the user's choice to a Callback.
 * onCreateDialog builds the dialog with this fragment as the item listener. onClick maps item 0 to
 * the camera and item 1 to the gallery, and a cancelled dialog reaches onCancel. Until setCallback
 * supplies a listener, the Fallback only writes warnings to the log.
 */
package com.evvinex.caredroid.careapp.ui.common.picker.internal.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.walmart.caredroid.R;

public class DialogImagePickerFragment extends PatchedDialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = DialogImagePickerFragment.class.getSimpleName();

    /**
     * Starts as the shared Fallback so the dialog can be shown before a listener is attached. The
     * field is public, so code that assigns it directly skips the null replacement done in
     * setCallback.
     */
    public Callback mCallback = Fallback.INSTANCE;

    public void setCallback(Callback iCallback) {
        // Passing null goes back to the logging Fallback instead of storing null, so later onClick
        // and onCancel calls still have a target.
        mCallback = iCallback != null ? iCallback : Fallback.INSTANCE;
    }

    @Override
    public void onCancel(final DialogInterface iDialog) {
        mCallback.onPhotoPickerCancelAsked();
    }

    @Override
    public void onClick(final DialogInterface iDialog, final int iSelectedId) {
        // Positions follow the order of entries in photo_picker_choices: position 0 is the camera
        // and 1 is the gallery. Any other position is ignored, so adding a third entry needs a new
        // branch here.
        if (iSelectedId == 0) {
            mCallback.onPhotoPickerCameraAsked();
        }
        else if (iSelectedId == 1) {
            mCallback.onPhotoPickerGalleryAsked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields when the activity is recreated, so the callback set
        // through setCallback stays attached after a rotation.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle iSavedInstanceState) {
        final ComponentAlertDialogBuilder dialogBuilder = new ComponentAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.photo_picker_title);
        dialogBuilder.setItems(R.array.photo_picker_choices, this);
        // Lets back-press and outside taps dismiss the dialog as a cancel, which is what calls
        // onCancel.
        dialogBuilder.setCancelable(true);

        return dialogBuilder.create();
    }

    public interface Callback {

        void onPhotoPickerCameraAsked();

        void onPhotoPickerCancelAsked();

        void onPhotoPickerGalleryAsked();

    }

    /**
     * Stateless default listener shared through INSTANCE; each method only logs a warning under
     * TAG.
     */
    public final static class Fallback implements Callback {

        public final static Callback INSTANCE = new Fallback();

        @Override
        public void onPhotoPickerCameraAsked() {
            Log.w(TAG, "Fallback : onPhotoPickerCameraAsked()");
        }

        @Override
        public void onPhotoPickerCancelAsked() {
            Log.w(TAG, "Fallback : onPhotoPickerCancelAsked()");
        }

        @Override
        public void onPhotoPickerGalleryAsked() {
            Log.w(TAG, "Fallback : onPhotoPickerGalleryAsked()");
        }

    }

}
