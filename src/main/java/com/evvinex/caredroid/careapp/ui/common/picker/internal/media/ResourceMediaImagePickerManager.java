/*
 * Starts the system gallery or camera for an image, depending on the PickerType held by the base
 * class, and relays image-processing events to its own Callback. For the camera, choose creates a
 * jpg file name in a cache subfolder and records it in mFilePathOriginal. It passes the camera app
 * a write target: a new MediaStore row on Samsung devices, otherwise a share Uri for that file.
 * The returned path lets the caller find the capture after the camera activity returns. Progress,
 * result and error events from ResourceMediaImageProcessor are forwarded unchanged to mCallback.
 */
package com.evvinex.caredroid.careapp.ui.common.picker.internal.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.base.ResourceMediaManager;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

import java.io.File;

public class ResourceMediaImagePickerManager extends ResourceMediaManager implements ResourceMediaImageProcessor.Callback {

    /**
     * Set only on the Samsung camera path, where it holds the MediaStore row the camera writes
     * into. Other paths leave it null, or at the value a previous Samsung capture stored.
     */
    public Uri mOutputUri;
    public Callback mCallback = Fallback.INSTANCE;

    //
    // --- Constructor -----------------------------------------------------------------------------------
    //

    public ResourceMediaImagePickerManager(Activity iActivity, ResourcePicker.PickerType iType, boolean iShouldCreateThumnails, boolean iShouldCopy) {
        // Working folder is "cz_media_image_chooser" under the app cache directory. This class
        // passes mFolderName to ensureDirectory and generateFileName.
        super(iActivity, iType, new File(iActivity.getCacheDir(), "cz_media_image_chooser").getAbsolutePath(), iShouldCreateThumnails, iShouldCopy);
    }

    //
    // --- Public ----------------------------------------------------------------------------------------
    //

    public String choose() throws Exception {
        // Stays null for the gallery and for any type that is not an image type; only the camera
        // branch returns a path.
        String lResult = null;
        if (mType == ResourcePicker.PickerType.IMAGE_GALLERY) {
            ViewGroupUtilsApi14.ensureDirectory(mFolderName);
            try {
                final Intent lGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                lGalleryIntent.setType("image/*");

                startActivity(lGalleryIntent);
            }
            catch (ActivityNotFoundException iException) {
                // Rethrows as a plain Exception with a fixed message, so callers see "Activity not
                // found" rather than the original ActivityNotFoundException.
                throw new Exception("Activity not found");
            }
        }
        else if (mType == ResourcePicker.PickerType.IMAGE_CAMERA) {
            ViewGroupUtilsApi14.ensureDirectory(mFolderName);
            try {
                final Intent lCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File lFile = ViewGroupUtilsApi14.generateFileName(mFolderName, "jpg");
                // Recorded before the camera starts so the path survives until the capture result
                // comes back.
                mFilePathOriginal = lFile.getAbsolutePath();

                Uri lUri;
                if (PlatformUtils.isDeviceSamsung()) {
                    // Inserting empty ContentValues creates a new image entry in external storage
                    // and returns its Uri. The camera writes to that entry, not to lFile, even
                    // though lFile's path is still returned.
                    lUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    mOutputUri = lUri;
                }
                else {
                    lUri = PlatformUtils.getShareUri(getContext(), lFile.getAbsolutePath());
                }

                lCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, lUri);
                // Both grants let the camera app write through the Uri in EXTRA_OUTPUT, which this
                // app owns.
                lCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                lCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                startActivity(lCameraIntent);

                lResult = mFilePathOriginal;
            }
            catch (ActivityNotFoundException iException) {
                throw new Exception("Activity not found");
            }
        }
        return lResult;
    }

    //
    // --- ResourceMediaImageProcessor.Callback ----------------------------------------------------------
    //

    @Override
    public void onError(String iMessage) {
        // The three overrides forward processor events one-to-one to this manager's listener.
        mCallback.onError(iMessage);
    }

    @Override
    public void onImageAvailable(ResourceMediaImage iResourceMediaImage) {
        mCallback.onImageAvailable(iResourceMediaImage);
    }

    @Override
    public void onImageProcessing(int iProgress) {
        mCallback.onImageProcessing(iProgress);
    }

    //
    // --- Interface -------------------------------------------------------------------------------------
    //

    public interface Callback {

        void onError(String iMessage);

        void onImageAvailable(ResourceMediaImage iResourceMediaImage);

        void onImageProcessing(int iProgress);

    }

    /**
     * Default listener that ignores every event, so the forwarding methods work before a listener
     * is set.
     */
    public final static class Fallback implements Callback {

        public final static Callback INSTANCE = new Fallback();

        @Override
        public void onError(String iMessage) {
            // Empty
        }

        @Override
        public void onImageAvailable(ResourceMediaImage iResourceMediaImage) {
            // Empty
        }

        @Override
        public void onImageProcessing(int iProgress) {
            // Empty
        }

    }

}
