/*
 * Fetches the HTML for each Preview in the given list on a background thread and reports results
 * to a Callback on the UI thread. run walks the list in order, sends an authenticated GET for each
 * preview with an http-like URI, stores the body in the preview and sets its mAvailable and
 * m500Error flags from the outcome. Each successful preview is published through onProgressUpdate,
 * so the callback sees it as soon as it arrives. When the loop ends, onPostExecute passes the
 * number of previews that succeeded.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseHandler;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;

import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class MedicationSharePreviewsFetchTask extends AuthenticatedAsyncTask<Void, Preview, Boolean>
{
    public final List<Preview> mPreviewList;

    public Callback mCallback;

    /**
     * Incremented only inside run on the worker thread and read in onPostExecute afterwards; for
     * example, four previews with one success report 1.
     */
    public int mPreviewLoadedCounter = 0;

    /**
     * Constructor.
     */
    public MedicationSharePreviewsFetchTask(
            BaseActivity context,
            EnhancedAsyncTask.Tracker tracker,
            List<Preview> previewList,
            Callback callback)
    {
        super(context, tracker);

        mPreviewList = previewList;
        mCallback = callback;
    }

    // region BaseAsyncTask
    @Override
    public void onProgressUpdate(final Preview[] preview)
    {
        // publishProgress is called with a single preview each time, so only the first element is
        // ever filled.
        mCallback.onPreviewAvailable(preview[0]);
    }

    @Override
    public void onPostExecute(Boolean isSuccess)
    {
        // The count, not the Boolean result, is what the fragment uses to choose between the grid
        // and the no-content view.
        mCallback.onPreviewFetchCompleted(mPreviewLoadedCounter);
    }

    @Override
    public Boolean run(Void... params)
    {
        boolean finished = true;
        // Requests run one after another, so a slow preview delays the ones after it in the list.
        for(final Preview preview : mPreviewList)
        {
            final Uri httpUri = Uri.parse(preview.mPreviewUri);
            final String scheme = httpUri.getScheme();
            // The contains check accepts both http and https; a URI with no scheme or another
            // scheme is skipped without changing its flags or the counter.
            if(scheme != null && scheme.contains("http"))
            {
                try
                {
                    final HttpRequest.Builder builder = new HttpRequest.Builder(httpUri.toString());
                    builder.mSession = SessionController.getInstance().getSession();
                    builder.mMethod = HttpRequest.Method.GET;
                    builder.mSkipEtag = true;
                    final HttpRequest request = builder.build();
                    // The anonymous handler cannot assign a local variable, so the read failure is
                    // passed out through this one-element array and checked once execute returns.
                    final IOException[] readError = new IOException[1];
                    request.setHandler(new BaseHandler()
                    {
                        @Override
                        public void handleResponse(Context context, HttpRequest request, HttpResponse response)
                        {
                            try
                            {
                                preview.mHtml = IOUtils.toString(response.mStream, "UTF-8");
                            }
                            catch(IOException ioe)
                            {
                                readError[0] = ioe;
                            }
                        }

                        @Override
                        public String getContentType()
                        {
                            return null;
                        }
                    });
                    HttpExecutor.getInstance().execute(request);
                    // Rethrowing sends a body read failure to the catch below, so such a preview
                    // is neither counted nor published.
                    if(readError[0] != null)
                    {
                        throw readError[0];
                    }

                    // Reached only when execute did not throw and the body was read, so the preview counts as fetched.
                    preview.mAvailable = true;
                    preview.m500Error = false;
                    mPreviewLoadedCounter++;

                    // Return the preview that finished to fetch.
                    publishProgress(preview);

                }
                catch(Exception ex)
                {
                    // A NotFoundException marks the preview unavailable, and an
                    // UnknownServerException marks it available with m500Error set; any other
                    // exception leaves both flags as they were.
                    if(ex instanceof NotFoundException)
                    {
                        preview.mAvailable = false;
                        preview.m500Error = false;
                    }
                    else if(ex instanceof UnknownServerException)
                    {
                        preview.m500Error = true;
                        preview.mAvailable = true;
                    }
                }
            }
        }

        return finished;
    }
    // endregion

    /**
     * The callback used to notify the {@link MedicationSharePreviewsFragment} from the different steps
     * of this {@link AsyncTask}.
     */
    public interface Callback
    {
        /**
         * Notify that a new preview has been successfully fetched and check.
         */
        void onPreviewAvailable(Preview preview);

        void onPreviewFetchCompleted(int count);
    }
}
