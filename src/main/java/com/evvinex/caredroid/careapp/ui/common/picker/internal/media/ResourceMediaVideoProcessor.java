/*
 * Runs on its own thread to turn a video path into a local mp4 and report it through mCallback.
 * run first trims the working folder's mp4 files, then either downloads a web address or hands a
 * local path or content uri to process. process lets the base class make the file local, then, if
 * asked, writes a frame as jpg and derives two thumbnails from it before reporting. Any exception
 * is reported and passed on to onError.
 */
package com.evvinex.caredroid.careapp.ui.common.picker.internal.media;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaVideo;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.base.ResourceMediaProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Makes a picked or recorded video a file of the working folder and, when asked, writes its
 * thumbnails from a frame of it; then reports it as a {@link ResourceMediaVideo}.
 */
public class ResourceMediaVideoProcessor extends ResourceMediaProcessor {

    /**
     * Starts as the do-nothing fallback, so calls never hit null. Set the real callback before
     * start, since run calls it on the worker thread.
     */
    public Callback mCallback = Callback.Fallback.INSTANCE;

    public ResourceMediaVideoProcessor(String iFilePathExternal, String iFolderName, boolean iShouldCreateThumbnails) {
        // A video always becomes a file of the working folder.
        super(iFilePathExternal, iFolderName, iShouldCreateThumbnails, true);

        // The base class names its copies and downloads with this extension, so it must be set
        // before the thread runs.
        mMediaExtension = "mp4";
    }

    @Override
    public void process() throws Exception {
        super.process();

        final ResourceMediaVideo lVideo = new ResourceMediaVideo();
        lVideo.mFilePathOriginal = mFilePath;
        // Without thumbnails, only the local file path is reported.
        if (mShouldCreateThumnails) {
            final Bitmap lFrame = ThumbnailUtils.createVideoThumbnail(mFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
            // A frame that cannot be read leaves both thumbnail fields null, but the video is
            // still reported.
            if (lFrame != null) {
                final File lFrameFile = newFile("jpg");
                final OutputStream lOutput = new FileOutputStream(lFrameFile);
                try {
                    lFrame.compress(Bitmap.CompressFormat.JPEG, 85, lOutput);
                } finally {
                    lOutput.close();
                    lFrame.recycle();
                }
                // The frame jpg stays in the folder; the two thumbnails are written from it as
                // separate files.
                final String[] lResult = createThumbnails(lFrameFile.getAbsolutePath());
                lVideo.mFileThumbnail = lResult[0];
                lVideo.mFileThumbnailSmall = lResult[1];
            }
        }
        mCallback.onProcessedVideo(lVideo);
    }

    @Override
    public void run() {
        try {
            // 50 MB cache, entries kept 12 hours
            manageDirectoryCache(52428800, 43200000, "mp4");

            // A web address is recognized only by its http prefix, which also covers https.
            // downloadAndProcess ends in the overridden process, so both branches report through
            // onProcessedVideo.
            if (mFilePath == null || TextUtils.isEmpty(mFilePath)) {
                mCallback.onError("Couldn't process a null file");
            } else if (mFilePath.startsWith("http")) {
                downloadAndProcess(mFilePath);
            } else {
                process();
            }
        } catch (Exception iException) {
            // Every failure, including a failed download or decode, reaches onError with the
            // exception's message, which can be null.
            CareDroidBugReport.report(iException);

            mCallback.onError(iException.getMessage());
        }
    }

    public interface Callback {

        void onProcessedVideo(ResourceMediaVideo iResourceMediaVideo);

        void onError(String iMessage);

        final class Fallback implements Callback {

            public static final Callback INSTANCE = new Fallback();

            @Override
            public void onProcessedVideo(ResourceMediaVideo iResourceMediaVideo) {
                // Empty
            }

            @Override
            public void onError(String iMessage) {
                // Empty
            }
        }
    }
}
