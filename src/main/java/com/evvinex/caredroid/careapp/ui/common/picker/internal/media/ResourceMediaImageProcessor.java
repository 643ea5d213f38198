package com.evvinex.caredroid.careapp.ui.common.picker.internal.media;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.base.ResourceMediaProcessor;

public class ResourceMediaImageProcessor extends ResourceMediaProcessor {

    /**
     * Defaults to the empty Fallback, so events from a processor with no listener are dropped.
     */
    public Callback mCallback = Callback.Fallback.INSTANCE;

    //
    // --- Constructor -----------------------------------------------------------------------------------
    //

    public ResourceMediaImageProcessor(String iFilePathExternal, String iFolderName, boolean iShouldCreateThumbnails, boolean iShouldCopy) {
        super(iFilePathExternal, iFolderName, iShouldCreateThumbnails, iShouldCopy);

        // Sets the extension the base class uses for files it writes; it matches the "jpg" passed
        // to manageDirectoryCache in run.
        mMediaExtension = "jpg";
    }

    //
    // --- ResourceMediaProcessor ------------------------------------------------------------------------
    //

    @Override
    public void process() throws Exception {
        super.process();
        // mShouldCreateThumnails is the thumbnail flag given to the constructor; the base class
        // holds it under this spelling.
        if (mShouldCreateThumnails) {
            // Progress runs 0 (set in processImage), 50 before thumbnail creation and 100 after
            // it.
            mCallback.onImageProcessing(50);

            final String[] lResult = createThumbnails(mFilePath);

            mCallback.onImageProcessing(100);

            // createThumbnails returns the larger thumbnail path at index 0 and the small one at
            // index 1.
            final String lFileThumbnail = lResult[0];
            final String lFileThumbnailSmall = lResult[1];

            final ResourceMediaImage lImage = new ResourceMediaImage();
            lImage.mFilePathOriginal = mFilePath;
            lImage.mFileThumbnail = lFileThumbnail;
            lImage.mFileThumbnailSmall = lFileThumbnailSmall;
            mCallback.onImageAvailable(lImage);
        }
        else {
            // Without thumbnails, all three paths point at the processed file itself, so consumers
            // can use any field without a null check.
            mCallback.onImageProcessing(100);

            final ResourceMediaImage lImage = new ResourceMediaImage();
            lImage.mFilePathOriginal = mFilePath;
            lImage.mFileThumbnail = mFilePath;
            lImage.mFileThumbnailSmall = mFilePath;
            mCallback.onImageAvailable(lImage);
        }
    }

    //
    // --- Public ----------------------------------------------------------------------------------------
    //

    /**
     * Resolves the file path and hands it to the processing that matches its source.
     */
    public final void processImage() throws Exception {
        mCallback.onImageProcessing(0);

        // Keeps the unresolved value so the error message can show what the caller passed if
        // resolution yields nothing.
        final String lOriginalFilePath = mFilePath;
        if (mFilePath != null && mFilePath.startsWith("content:")) {
            mFilePath = getAbsoluteImagePathFromUri(Uri.parse(mFilePath));
        }

        // A null or empty path ends here with onError and no exception, so run does not send it to
        // the bug reporter.
        if (mFilePath == null || TextUtils.isEmpty(mFilePath)) {
            mCallback.onError(String.format("Couldn't process a null file. Original Uri was: %s", lOriginalFilePath));
        }
        else if (mFilePath.startsWith("http")) {
            // Any value starting with "http" (http or https) goes to the download path.
            downloadAndProcess(mFilePath);
        }
        else if (mFilePath.startsWith("content://com.google.android.gallery3d") || mFilePath.startsWith("content://com.microsoft.skydrive.content.external") || mFilePath.startsWith("content://com.android.externalstorage.documents")) {
            processPicasaMedia(mFilePath, "jpg");
        }
        else if (mFilePath.startsWith("content://com.google.android.apps.photos.content") || mFilePath.startsWith("content://com.android.providers.media.documents") || mFilePath.startsWith("content://com.google.android.apps.docs.storage")) {
            processGooglePhotosMedia(mFilePath, "jpg");
        }
        else {
            process();
        }
    }

    //
    // --- Runnable --------------------------------------------------------------------------------------
    //

    @Override
    public void run() {
        // Exceptions from both cache management and processImage land in the catch. The message
        // passed to onError may be null if the exception has none.
        try {
            // 5 MB cache, entries kept 12 hours
            manageDirectoryCache(5242880, 43200000, "jpg");

            processImage();
        }
        catch (Exception iException) {
            CareDroidBugReport.report(iException);

            mCallback.onError(iException.getMessage());
        }
    }

    //
    // --- Interface -------------------------------------------------------------------------------------
    //

    public interface Callback {

        void onImageAvailable(ResourceMediaImage iResourceMediaImage);

        void onError(String iMessage);

        void onImageProcessing(int iProgress);

        /**
         * Nested in the interface and reached as Callback.Fallback, unlike the managers' top-level
         * Fallback classes; every method is a no-op.
         */
        final class Fallback implements Callback {

            public static final Callback INSTANCE = new Fallback();

            @Override
            public void onImageAvailable(ResourceMediaImage iResourceMediaImage) {
                // Empty
            }

            @Override
            public void onError(String iMessage) {
                // Empty
            }

            @Override
            public void onImageProcessing(int iProgress) {
                // Empty
            }

        }

    }

}
