/*
 * Starts the system gallery or video camera, depending on the PickerType held by the base class,
 * and relays video-processing results to its own Callback. For the camera, choose creates an mp4
 * file name in a cache subfolder, hands the camera a share Uri for it, and returns the path.
 * Thumbnail creation is always disabled for this manager. Results from ResourceMediaVideoProcessor
 * reach mCallback as onVideoChosen or onError.
 */
package com.evvinex.caredroid.careapp.ui.common.picker.internal.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaVideo;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.base.ResourceMediaManager;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

import java.io.File;

public class ResourceMediaVideoPickerManager extends ResourceMediaManager implements ResourceMediaVideoProcessor.Callback {

    /**
     * Starts as the no-op Fallback. Being public, it can also be set to null, which the forwarding
     * methods check for.
     */
    public Callback mCallback = Fallback.INSTANCE;

    //
    // --- Constructor -----------------------------------------------------------------------------------
    //

    public ResourceMediaVideoPickerManager(final Activity iActivity, final ResourcePicker.PickerType iType, boolean iShouldCopy) {
        // Working folder is "cz_media_video_chooser" under the app cache directory. The thumbnail
        // flag passed to the base class is always false.
        super(iActivity, iType, new File(iActivity.getCacheDir(), "cz_media_video_chooser").getAbsolutePath(), false, iShouldCopy);
    }

    //
    // --- Public ----------------------------------------------------------------------------------------
    //

    public String choose() throws Exception {
        // Stays null for the gallery and for non-video types; only the camera branch returns a
        // path.
        String lResult = null;

        if (mType == ResourcePicker.PickerType.VIDEO_GALLERY) {
            ViewGroupUtilsApi14.ensureDirectory(mFolderName);
            try {
                final Intent lGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                lGalleryIntent.setType("video/*");
                startActivity(lGalleryIntent);
            }
            catch (ActivityNotFoundException iException) {
                // Replaced by a plain Exception with a fixed message; the original exception is
                // not attached.
                throw new Exception("Activity not found");
            }
        }
        else if (mType == ResourcePicker.PickerType.VIDEO_CAMERA) {
            ViewGroupUtilsApi14.ensureDirectory(mFolderName);
            try {
                final Intent lCameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                File lFile = ViewGroupUtilsApi14.generateFileName(mFolderName, "mp4");
                mFilePathOriginal = lFile.getAbsolutePath();
                // Every device gets a share Uri for the generated file here; there is no
                // MediaStore insertion as in the image manager, so the returned path is the file
                // the camera writes to.
                lCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PlatformUtils.getShareUri(getContext(), lFile.getAbsolutePath()));
                lCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                lCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(lCameraIntent);
                // Set after startActivity returns, so an ActivityNotFoundException leaves lResult
                // unset and the method throws instead.
                lResult = mFilePathOriginal;
            }
            catch (ActivityNotFoundException iException) {
                throw new Exception("Activity not found");
            }
        }
        return lResult;
    }

    //
    // --- ResourceMediaVideoProcessor.Callback ----------------------------------------------------------
    //

    @Override
    public void onError(String iMessage) {
        // Drops the message when mCallback was set to null directly.
        if (mCallback != null) {
            mCallback.onError(iMessage);
        }
    }

    @Override
    public void onProcessedVideo(ResourceMediaVideo iResourceMediaVideo) {
        if (mCallback != null) {
            // The processor's onProcessedVideo event is delivered to listeners as onVideoChosen.
            mCallback.onVideoChosen(iResourceMediaVideo);
        }
    }

    //
    // --- Interface -------------------------------------------------------------------------------------
    //

    public interface Callback {

        void onVideoChosen(ResourceMediaVideo iResourceMediaVideo);

        void onError(String iMessage);

    }

    /**
     * Shared listener that ignores both events.
     */
    public static final class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onVideoChosen(ResourceMediaVideo iResourceMediaVideo) {
            // Empty
        }

        @Override
        public void onError(String iMessage) {
            // Empty
        }

    }

}
