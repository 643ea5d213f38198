package com.evvinex.caredroid.careapp.content.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;
import com.walmart.caredroid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.net.URLConnection;

/**
 * This is the public interface to file downloads.
 */
public class DownloadManager {
    // ===========================================================
    // Fields
    // ===========================================================

    public WeakReference<BaseActivity> mActivityRef;
    public ProgressDialog mProgressDialog;

    public FileFetcher mFileFetcher;

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Constructor - create a new file downloader, with the specified activity as its UI context.
     * @param activity The UI context.
     */
    public DownloadManager(BaseActivity activity) {
        mActivityRef = new WeakReference<BaseActivity>(activity);
    }

    // ===========================================================
    // Public Methods
    // ===========================================================

    /**
     * Cancels the download and closes the progress dialog, if showing. The <code>onDownloadCancelled</code>
     * method will be called at the end.
     */
    public void cancel() {
        if (mFileFetcher != null) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mFileFetcher.cancel(true);
        }
        onDownloadCancelled();
    }

    /**
     * Downloads the file associated with the upload instance given as parameter.
     * @param upload The upload containing the file to download (and view).
     * @param launchDefaultViewer If true, open the cached file in the device default viewer.
     */
    public void downloadFile(final Upload upload, final boolean launchDefaultViewer) {
        final BaseActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        if (context == null) {
            return;
        }

        if (mFileFetcher != null) {
            mFileFetcher.cancel(true); // Cancel the last download, even if it is not complete yet
        }

        // The dialog is only built when none exists, so a download started while an earlier dialog
        // is still open keeps that dialog and its original file name message.
        if (mProgressDialog == null) {
            final String fileName = upload.getUploadFileName();
            mProgressDialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mProgressDialog.setMessage(context.getString(R.string.module_upload_viewer_downloading_file, fileName));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the dialog goes through cancel(), which dismisses it and stops the
            // fetcher before the cancellation hook runs.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
        }
        // Every download shares the cache found or created for FileCache.sFileCacheParams.
        final FileCache cache = FileCacheController.getInstance().findOrCreateCache(FileCache.sFileCacheParams);

        mFileFetcher = new FileFetcher(activity, cache) {
            @Override
            public void onPostExecute(FileCache.ReadEntry result) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Error code 4 shows no toast, and any code other than 0, 1, 2 or 4 falls through
                // to the generic server error.
                switch (mLastErrorCode) {
                    case 0:
                        // There was no error
                        break;
                    case 1:
                        CareDroidToast.makeText(activity, R.string.error_no_internet, CareDroidToast.Style.ALERT).show();
                        break;
                    case 2:
                        CareDroidToast.makeText(activity, R.string.server_unavailable_error, CareDroidToast.Style.ALERT).show();
                        break;
                    case 4:
                        // No message is shown for this error code
                        break;
                    default:
                        CareDroidToast.makeText(activity, R.string.server_unknown_server_error, CareDroidToast.Style.ALERT).show();
                        break;
                }

                if (launchDefaultViewer) {
                    // A null result falls back to the upload's local file path, so an upload that
                    // was never fetched can still be opened from disk.
                    if (result != null) {
                        // Open the file for viewing
                        DownloadFileOpener downloadFileOpener = new DownloadFileOpener(DownloadManager.this, upload.getUploadFileName(), result.mContentType);
                        downloadFileOpener.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, result);
                    } else {
                        // Open the locally cached file for viewing
                        if (!TextUtils.isEmpty(upload.getUploadLocalFilePath())) {
                            try {
                                File mediaFile = new File(upload.getUploadLocalFilePath());
                                // The stream opened here is handed to the opener task, which
                                // closes it when the copy finishes.
                                FileInputStream fis = new FileInputStream(mediaFile);
                                // With no server response, the content type is guessed from the
                                // file name's extension and may be null for unknown extensions.
                                final String contentType = URLConnection.guessContentTypeFromName(upload.getUploadFileName());
                                // Open the local file for viewing
                                DownloadFileOpener downloadFileOpener = new DownloadFileOpener(DownloadManager.this, upload.getUploadFileName(), contentType);
                                downloadFileOpener.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, fis);
                            } catch (FileNotFoundException exception) {
                                // File not available, do nothing
                            }
                        }
                    }
                }
                // onDownloadComplete runs whether or not an error occurred or a viewer was
                // launched.
                onDownloadComplete();
            }

            @Override
            public void onProgressUpdate(Integer... progress) {
                if (mProgressDialog != null) {
                    // The dialog is only shown once the first progress value arrives.
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    // The value is a percentage from 0 to 100, matching the maximum of 100 set on
                    // the dialog.
                    mProgressDialog.setProgress(progress[0]);
                }
            }
        };

        // Running on the thread pool executor lets this fetch run alongside other tasks instead of
        // queueing behind them on the serial executor.
        mFileFetcher.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, upload);
    }

    /**
     * Inheritors should override this method to do anything they need when the file download is complete.
     */
    public void onDownloadComplete() {
    }

    /**
     * Inheritors should override this method to do anything they need when the file download is cancelled.
     */
    public void onDownloadCancelled() {
    }
}
