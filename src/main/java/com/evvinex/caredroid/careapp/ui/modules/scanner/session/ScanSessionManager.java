/*
 * One app-wide manager starts a ScanSession and tracks whether it is in progress. It also closes
 * that session, loads saved sessions by uuid and deletes a session's cache folder. Each public
 * method locks the static sLock, so the session and the in-progress flag change together.
 * closeSession() acts on the session set by the last startSession().
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import android.content.Context;
import com.evvinex.caredroid.careapp.ui.modules.scanner.exception.ScanSessionFileNotFoundException;

import androidx.transition.ViewGroupUtilsApi14;

import java.io.File;

/**
 * Manages scan sessions: starting, closing, loading and deleting them.
 */
public class ScanSessionManager
{
    public static final Object sLock = new Object();

    public static ScanSessionManager sInstance;

    public boolean mSessionInProgress;

    public ScanSession mSession;
    public final Context mContext;

    public ScanSessionManager(Context context)
    {
        mContext = context;
    }

    public static ScanSessionManager get(Context context)
    {
        synchronized (sLock)
        {
            if (sInstance == null)
            {
                // Stores the application context, so the singleton does not hold on to an
                // activity.
                sInstance = new ScanSessionManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public void closeSession()
    {
        synchronized (sLock)
        {
            try
            {
                /* Write the final version of the session to its JSON file. */
                mSession.close();
                mSessionInProgress = false;
            }
            catch (Exception e)
            {

            }
        }
    }

    public void deleteSession(String sessionUUid)
    {
        synchronized (sLock)
        {
            ScanCache scanCache = ScanCache.get(mContext);
            File scanSessionUuidPath = new File(scanCache.getScanSessionFolderPath(sessionUUid));

            // The folder is handed to deleteFiles only when it exists, so an unknown uuid does
            // nothing.
            if(scanSessionUuidPath.exists())
                ViewGroupUtilsApi14.deleteFiles(scanSessionUuidPath, true);
        }
    }

    public boolean isSessionInProgress()
    {
        synchronized (sLock)
        {
            return mSessionInProgress;
        }
    }

    public ScanSession loadSession(String sessionUuid) throws ScanSessionFileNotFoundException
    {
        synchronized (sLock)
        {
            // Reads from disk on every call and leaves mSession and the in-progress flag
            // unchanged.
            return ScanSession.load(this, sessionUuid);
        }
    }

    public String startSession(ScanSession.Type type)
    {
        synchronized (sLock)
        {
            // Replaces any previous session without closing it; the returned id also names the new
            // session's cache folder.
            mSession = new ScanSession(this, type);
            mSessionInProgress = true;

            return mSession.mId;
        }
    }

}
