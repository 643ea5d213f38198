/*
 * Downloads a document for the medication share screens into a cache folder while a progress
 * dialog shows, then hands the file or the failure to a callback. The constructor takes the
 * current session under the session lock, prepares the target file and opens the dialog. run then
 * fetches the Uri passed as its first parameter with that session and streams it to the file,
 * publishing bytes done and total. onPostExecute or onCancelled hide the dialog and call the
 * callback if it is still reachable.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * Helpers of the medication share screens.
 */
public final class MedicationShareUtils {

    private MedicationShareUtils() {
    }

    public static final class DownloadDocumentTask extends AuthenticatedAsyncTask {

        public static interface Callback {

            /**
             * Does nothing; it is only the field's value until the constructor sets the real
             * callback.
             */
            public static final class Fallback implements Callback {

                public static final Callback INSTANCE = new Fallback();

                @Override
                public void onDownloadDocumentCancelled() {
                    //Do nothing
                }

                @Override
                public void onDownloadDocumentFailed() {
                    //Do nothing
                }

                @Override
                public void onDownloadDocumentSucceed(File downloadedFile) {
                    //Do nothing
                }
            }

            public void onDownloadDocumentCancelled();

            public void onDownloadDocumentFailed();

            public void onDownloadDocumentSucceed(File downloadedFile);
        }

        /**
         * Weak, so the task does not keep the callback alive; every use checks get() for null,
         * since a null callback or a collected one leaves nothing to call.
         */
        public WeakReference<Callback> mCallback = new WeakReference<Callback>(Callback.Fallback.INSTANCE);

        public ProgressDialog mProgressDialog;

        public Session mSession;

        public File mDocumentFullFileName;

        public DownloadDocumentTask(BaseActivity activity, EnhancedAsyncTask.Tracker tracker, String downloadingMessage, String fileName, Callback callback) {
            super(activity, tracker);
            mCallback = new WeakReference<Callback>(callback);

            Session currentSession = null;
            // Records whether lockSession succeeded, so the finally releases only a lock this call
            // holds. With no active session or a refused lock, mSession stays null and run builds
            // its request with a null session.
            boolean locked = false;
            try {
                if (SessionController.getInstance().isSessionActive() && (locked = SessionController.getInstance().lockSession("MedicationShareUtils"))) {
                    currentSession = SessionController.getInstance().getSession();
                }
            } finally {
                if (locked) {
                    SessionController.getInstance().unlockSession();
                }
            }
            mSession = currentSession;

            // Clear previously downloaded documents and any existing file with the same name.
            File documentDir = new File(activity.getCacheDir(), "med_share_documents");
            // If the folder is missing and can't be made, the failure is only reported; the path
            // is still set below, so run's FileOutputStream throws and run returns false.
            if (!documentDir.exists() && !documentDir.mkdirs()) {
                CareDroidBugReport.report(new Exception(new StringBuilder("Can't create document dir ").append(documentDir.toString()).toString()));
            } else {
                ViewGroupUtilsApi14.deleteFiles(documentDir, false);
            }

            mDocumentFullFileName = new File(documentDir, fileName);
            // Leaves no older file under this name to pass for the new download if this one fails.
            if (mDocumentFullFileName.exists()) {
                mDocumentFullFileName.delete();
            }

            // Setup progress dialog
            mProgressDialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mProgressDialog.setMessage(downloadingMessage);
            // Determinate and horizontal because onProgressUpdate sets max and progress from the
            // byte counts.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the dialog goes through the tracker's cancellAllInterrupt, which acts on
            // the tracker, not on this task alone.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getTracker().cancellAllInterrupt();
                }
            });
            mProgressDialog.show();
        }

        @Override
        public void onCancelled(Object result) {
            mProgressDialog.hide();
            if (mCallback.get() != null) {
                mCallback.get().onDownloadDocumentCancelled();
            }
        }

        @Override
        public void onPostExecute(Object result) {
            mProgressDialog.hide();
            // result is the Boolean that run returns; each path of run returns one, so the cast
            // and unboxing hold.
            if ((Boolean) result) {
                if (mCallback.get() != null) {
                    mCallback.get().onDownloadDocumentSucceed(mDocumentFullFileName);
                }
            } else {
                if (mCallback.get() != null) {
                    mCallback.get().onDownloadDocumentFailed();
                }
            }
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            // values holds { downloaded bytes, total bytes }
            Long[] progress = (Long[]) values;
            // An unknown body length comes in as -1 from contentLength(), and the casts to int cut
            // counts above Integer.MAX_VALUE.
            mProgressDialog.setMax(progress[1].intValue());
            mProgressDialog.setProgress(progress[0].intValue());
        }

        @Override
        public Object run(Object[] params) {
            FileOutputStream targetOutputStream = null;
            Response response = null;
            InputStream reponseInputStream = null;
            boolean downloaded = false;
            try {
                // params[0] must be the document Uri; its string form becomes the request url.
                HttpRequest.Builder builder = new HttpRequest.Builder(((Uri) params[0]).toString());
                builder.mMethod = HttpRequest.Method.GET;
                builder.mSession = mSession;
                // Blocks on the task's worker thread until the response headers arrive.
                response = HttpExecutor.getInstance().getClient().newCall(builder.build().buildRequest()).execute();

                // A non-2xx response writes nothing and returns false; the constructor already
                // deleted any file under this name.
                if (response.isSuccessful()) {
                    targetOutputStream = new FileOutputStream(mDocumentFullFileName);
                    reponseInputStream = response.body().byteStream();
                    long currentProgress = 0;
                    long maxProgress = response.body().contentLength();
                    int read = 0;
                    byte[] bufferBytes = new byte[8192];

                    // Stops when read returns -1 at end of stream. Example: a 20000-byte body read
                    // in full buffers arrives as 8192, 8192 and 3616 bytes, publishing 8192, 16384
                    // and 20000 of 20000.
                    while ((read = reponseInputStream.read(bufferBytes)) > 0) {
                        targetOutputStream.write(bufferBytes, 0, read);
                        currentProgress += read;
                        this.publishProgress(new Long[]{currentProgress, maxProgress});
                    }
                    // Reached only after the loop ends at end of stream, so an exception mid-copy
                    // leaves it false.
                    downloaded = true;
                }
            } catch (Exception e) {
                // Request or IO failure: delete the partial file
                mDocumentFullFileName.delete();
                downloaded = false;
            } finally {
                // Release the response and both streams
                IOUtils.closeQuietly(response);
                if (reponseInputStream != null) {
                    try {
                        reponseInputStream.close();
                    } catch (IOException closeEx) {
                        // ignored
                    }
                }
                if (targetOutputStream != null) {
                    try {
                        targetOutputStream.close();
                    } catch (IOException closeEx) {
                        // ignored
                    }
                }
            }
            // Boxed to the Boolean that onPostExecute casts to.
            return downloaded;
        }
    }
}
