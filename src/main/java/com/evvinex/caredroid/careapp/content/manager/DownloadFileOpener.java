/*
 * Copies a file stream into a "Download" folder under the activity's cache directory on a worker
 * thread, then opens the copy in an external viewer. doInBackground takes either a
 * FileCache.ReadEntry or a plain InputStream, writes it out and returns the File, or null on
 * failure. onPostExecute receives that result and launches an ACTION_VIEW intent or shows an alert
 * toast. Both steps read mLastErrorCode and get the activity from the DownloadManager's weak
 * reference, so nothing is shown if the activity has been collected.
 */
package com.evvinex.caredroid.careapp.content.manager;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.utils.DiskLruCache;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;
import com.walmart.caredroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DownloadFileOpener extends AsyncTaskCompat {
    // ===========================================================
    // Fields
    // ===========================================================

    private final DownloadManager downloadManager;
    private final String fileName;
    private final String contentType;
    private int ERROR_UNABLE_TO_COPY_FILE = 1;
    /**
     * Zero means success; any other value makes doInBackground return null and onPostExecute show
     * the copy-error toast.
     */
    private int mLastErrorCode = 0;

    // ===========================================================
    // Constructors
    // ===========================================================

    public DownloadFileOpener(DownloadManager downloadManager, String fileName, String contentType) {
        this.downloadManager = downloadManager;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public Object doInBackground(Object... params) {
        InputStream ins = null;
        FileCache.ReadEntry readEntry = null;
        File downloadFile = null;

        // When the entry has no snapshot, ins stays null.
        if (params[0] instanceof FileCache.ReadEntry) {
            readEntry = (FileCache.ReadEntry)params[0];
            DiskLruCache.Snapshot snapshot = readEntry.mSnapshot;

            if (snapshot != null) {
                ins = snapshot.ins[2];
            }
        } else {
            ins = (InputStream)params[0];
        }

        File parentDirectory = null;
        FileOutputStream fos = null;

        try {
            // Cleared first so the checks after the finally block reflect only this run.
            mLastErrorCode = 0;
            BaseActivity activity = downloadManager.mActivityRef.get();

            if (activity != null) {
                parentDirectory = new File(activity.getCacheDir(), "Download");
                File candidateFile = new File(parentDirectory, fileName);

                // Rejects names that resolve outside the folder: a fileName of "../a.pdf"
                // canonicalizes to a path in the cache directory itself, which lacks the
                // "Download/" prefix.
                if (!isInsideDirectory(parentDirectory, candidateFile)) {
                    mLastErrorCode = ERROR_UNABLE_TO_COPY_FILE;
                } else {
                    downloadFile = candidateFile;

                    // A file already present is reused without copying, though the input stream is
                    // still closed below.
                    if (!downloadFile.exists()) {
                        // mkdirs returns false when the folder already exists, so isDirectory
                        // covers that case.
                        if (parentDirectory.mkdirs() || parentDirectory.isDirectory()) {
                            fos = new FileOutputStream(downloadFile);
                            IOUtils.copy(ins, fos);
                        } else {
                            mLastErrorCode = ERROR_UNABLE_TO_COPY_FILE;
                            downloadFile = null;
                        }
                    }
                }
            } else {
                downloadFile = null;
            }
        } catch (IOException ioException) {
            // Also catches getCanonicalPath failures from isInsideDirectory; downloadFile may
            // already be set, so the partial file is deleted below.
            mLastErrorCode = ERROR_UNABLE_TO_COPY_FILE;
        } catch (Exception exception) {
            // Other exceptions are reported as a copy error, so the partial file is removed and
            // the caller still sees a null result.
            Log.e("DownloadManager", "launchDefaultViewer - " + exception);
            mLastErrorCode = ERROR_UNABLE_TO_COPY_FILE;
        } finally {
            if (readEntry != null) {
                // The entry is closed as well as its stream.
                IOUtils.closeQuietly(readEntry);
            }

            IOUtils.closeQuietly(ins);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        // Remove a partially copied file
        if (mLastErrorCode != 0 && downloadFile != null && downloadFile.exists()) {
            // Runs after the finally block, so the output stream is already closed when the file
            // is deleted.
            downloadFile.delete();
        }

        return mLastErrorCode != 0 ? null : downloadFile;
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // The trailing separator keeps a sibling such as "Downloads/x" from matching the
        // "Download" prefix.
        String directoryPath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    @Override
    public void onPostExecute(Object object) {
        // Null when copying failed or when the activity was gone during the copy; the latter still
        // shows the copy-error toast here if the activity has returned.
        File downloadFile = (File)object;
        BaseActivity activity = downloadManager.mActivityRef.get();

        if (activity != null) {
            if (downloadFile != null && mLastErrorCode == 0) {
                try {
                    // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the shared uri
                    Uri uri = PlatformUtils.getShareUri(activity, downloadFile.getAbsolutePath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, contentType);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Without this flag the viewer app could not read the content uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Covers failures building the share uri and startActivity failures, such as
                    // no installed app handling contentType.
                    new CareDroidToast(activity, activity.getString(R.string.module_upload_viewer_open_failed), CareDroidToast.Style.ALERT, 0).show();
                }
            } else {
                new CareDroidToast(activity, activity.getString(R.string.module_upload_viewer_file_copy_error), CareDroidToast.Style.ALERT, 0).show();
            }
        }
    }
}
