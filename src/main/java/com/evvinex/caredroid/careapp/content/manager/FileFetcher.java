/*
 * Downloads an upload's file in the background into a file cache keyed by person id plus upload
 * id, and hands back a readable cache entry. When a cached copy exists, the request carries its
 * ETag, so a 304 reply keeps that entry; a successful reply replaces it by streaming the body into
 * an edit entry that is committed and flushed. The outcome is left in mLastErrorCode for callers
 * to read after the task ends. Progress is published as a percentage while bytes arrive. Uploads
 * that carry a local file path are not fetched at all.
 */
package com.evvinex.caredroid.careapp.content.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.UploadApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCache.EditEntry;
import com.evvinex.caredroid.careapp.utils.FileCache.ReadEntry;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * This will asynchronously retrieve an {@link Upload} and place in the application's {@link
 * FileCache}. The request will not make any requests if {@link Upload} does not have an Valid Id.
 */
public class FileFetcher extends AsyncTaskCompat<Upload, Integer, ReadEntry>
{
    /**
     * A weak reference does not keep the activity from being collected; the task only uses it to
     * reach the application context for the session.
     */
    public WeakReference<Activity> mActivityRef;
    public FileCache mFileCache;

    /**
     * Left at 0 after a normal fetch or a 304 reply; set to 1 when offline, 2 for a non-success
     * reply other than 304, 3 for an exception while online and 4 when the upload id is empty.
     */
    public int mLastErrorCode;

    @SuppressWarnings("unchecked")
    public FileFetcher(Activity activity, FileCache fileCache)
    {
        mActivityRef = new WeakReference<Activity>(activity);
        mFileCache = fileCache;
        mLastErrorCode = 0;
    }

    /**
     * delete a file from Cache
     *
     * @param item file to delete
     * @param fileCache file cache
     *
     * @return true if it was cached and has been deleted
     */
    public static boolean deleteFromCache(final Upload item, final FileCache fileCache)
    {
        // Uses the same key as doInBackground, so it removes exactly the entry a fetch would have
        // written; returns false when nothing is cached under that key.
        final String cacheId = getUniqueId(item);
        boolean result = false;

        if (fileCache.get(cacheId) != null)
        {
            fileCache.delete(cacheId);
            result = true;
        }
        return result;
    }

    /**
     * Get unique ID for list cache usage.
     *
     * @param item item to use for caching
     *
     * @return unique id
     */
    public static String getUniqueId(final Upload item)
    {
        // The key is plain string concatenation, so person "7" with upload id "42" gives "742".
        return item.getPersonId() + item.getId();
    }


    @Override
    public ReadEntry doInBackground(Upload... params)
    {
        Upload param = params[0];
        ReadEntry entry = null;
        EditEntry editEntry = null;

        final String cacheId = getUniqueId(param);

        Activity activity = (mActivityRef != null) ? mActivityRef.get() : null;
        Context context = activity.getApplicationContext();

        Session session = AccountServiceHelper.getSession(context);

        // A non-empty local file path skips the whole fetch, and the method falls through to
        // return null.
        final String fakeId = param.getUploadLocalFilePath();
        if (TextUtils.isEmpty(fakeId))
        {
            // check if the file is already cached
            entry = mFileCache.get(cacheId);

            OutputStream stream = null;
            InputStream input = null;
            Response response = null;

            try
            {
                // Reset on each run so the code reflects only this fetch.
                mLastErrorCode = 0;
                if (NetworkController.getInstance().isOnline())
                {
                    if (!TextUtils.isEmpty(param.getId()))
                    {
                        // The 0% progress is published only when there is no cached copy to show
                        // meanwhile.
                        if (entry == null)
                        {
                            publishProgress(0);
                        }

                        // create a new upload api
                        UploadApi api = new UploadApi();

                        // retrieve the url to get the file
                        String url = api.getFileDownloadURL(session, param);

                        // check if the task was cancelled
                        if (isCancelled())
                        {
                            return null;
                        }

                        // create a new get request

                        Request.Builder request =
                                new Request.Builder()
                                        .get().url(url);

                        // The conditional header lets the server answer 304 with no body when the
                        // stored ETag still matches.
                        if (entry != null)
                        {
                            // Do not refresh the file if it has not been changed since last get.
                            request.addHeader("If-None-Match", entry.mETag);
                        }

                        response = HttpExecutor.getInstance().getClient().newCall(request.build())
                                               .execute();

                        // check if the task was cancelled
                        if (isCancelled())
                        {
                            return null;
                        }

                        int code = response.code();
                        if (!response.isSuccessful())
                        {
                            // OkHttp counts only 2xx as successful, so a 304 lands here with the
                            // code left at 0. No body is read, and the cached entry is returned as
                            // it is.
                            if ((code != HttpURLConnection.HTTP_NOT_MODIFIED))
                            {
                                mLastErrorCode = 2;
                            }

                        }
                        // the cached entry is outdated
                        else if (entry != null)
                        {

                            // The outdated entry is closed before a new edit entry is opened under
                            // the same key.
                            entry.close();
                            entry = null;
                        }

                        long fileLength = 1L;
                        // stream the body into a new cache entry
                        if (response.isSuccessful())
                        {
                            fileLength = response.body().contentLength();
                            input = response.body().byteStream();
                            //get edit entry
                            editEntry = mFileCache.editEntry(cacheId, response.header("Content-Type"), response.header("etag"));
                            stream = editEntry.mOutputStream;
                        }

                        if (input != null)
                        {
                            byte[] data = new byte[8192];
                            long total = 0;
                            int count;
                            while ((count = input.read(data)) != -1)
                            {
                                if (isCancelled())
                                {
                                    return null;
                                }
                                stream.write(data, 0, count);
                                total += count;
                                // Percent is bytes so far over the content length, for example
                                // 4096 of 16384 bytes gives 25.
                                publishProgress((int) ((total * 100) / fileLength));
                            }
                            // Commit and flush before reopening, so the entry handed back reads
                            // the newly written content.
                            editEntry.commit();
                            mFileCache.flush();
                            entry = mFileCache.get(cacheId);

                        }
                    }
                    else
                    {
                        mLastErrorCode = 4;
                        return entry;
                    }
                }
                else
                {
                    mLastErrorCode = 1;
                    return entry;
                }
            } catch (Exception e)
            {
                // Connectivity is checked again at catch time to tell a dropped connection (1)
                // from any other failure (3).
                if (!NetworkController.getInstance().isOnline())
                {
                    mLastErrorCode = 1;
                }
                else
                {
                    mLastErrorCode = 3;
                }
                Log.e("FileFetcher", "doInBackground - " + e);
            } finally
            {
                IOUtils.closeQuietly(response);
                if (null != input)
                {
                    try
                    {
                        input.close();
                    } catch (IOException e)
                    {
                    }
                }
                if (null != stream)
                {
                    try
                    {
                        stream.close();
                    } catch (IOException e)
                    {
                    }
                }
                // a cancelled task hands back no entry
                if (isCancelled())
                {
                    if (entry != null)
                    {
                        try
                        {
                            entry.close();
                        } catch (IOException e)
                        {
                        }
                    }
                    entry = null;
                }
                // The edit entry is closed whether it was committed or abandoned by a failure or
                // cancel.
                if (null != editEntry)
                {
                    try
                    {
                        editEntry.close();
                    } catch (IOException e)
                    {
                    }
                }
            }

            return entry;
        }

        // Reached only when the upload has a local file path.
        return null;
    }
}
