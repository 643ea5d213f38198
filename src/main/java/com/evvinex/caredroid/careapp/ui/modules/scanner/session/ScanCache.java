package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import android.content.Context;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.dao.ScanSessionTransferDao;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import lombok.SneakyThrows;

/**
 * Keeps scan sessions on disk, one folder per session under the files directory. The folder holds
 * the session's "<sessionId>.info" JSON, plus "<scanId>.info" and "<scanId>.jpg" for each scan.
 */
public class ScanCache
{
    private static final String CACHE_FOLDER_NAME = "scan_cache";

    public static final Object sLock = new Object();

    public static ScanCache sInstance;

    public final Context mContext;

    public final String mRootScanCachePath;
    /**
     * Same folder name under the cache directory. It is read only by ScanCacheMigrator, to move
     * sessions into the files directory.
     */
    public final String mOldRootScanCachePath;

    public ScanCache(Context context)
    {
        mContext = context;
        // Built from the application context's files dir, so the path does not depend on which
        // Context was passed in.
        mRootScanCachePath = new File(mContext.getApplicationContext().getFilesDir(), CACHE_FOLDER_NAME).getAbsolutePath();
        mOldRootScanCachePath = new File(mContext.getApplicationContext().getCacheDir(), CACHE_FOLDER_NAME).getAbsolutePath();
        File scanCachePath = new File(mRootScanCachePath);

        // mkdirs can return false when it loses a race with another creator. Checking exists first
        // keeps an existing folder from failing construction.
        if(!scanCachePath.exists())
            if(!scanCachePath.mkdirs())
                throw new IllegalStateException("Failed to create root scans cache directory");
    }

    /**
     * Lazily created singleton, guarded by sLock. Only the first caller's context is used, and it
     * is narrowed to the application context so no Activity is retained.
     */
    public static ScanCache get(Context context)
    {
        synchronized (sLock)
        {
            if (sInstance == null)
            {
                sInstance = new ScanCache(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /**
     * Removes the whole root folder, including every session. Errors are reported, not thrown. The
     * root is not recreated here, so later writes into a session folder need it made again.
     */
    public void deleteCache()
    {
        synchronized (sLock)
        {
            try
            {
                /* Delete the directory */
                ViewGroupUtilsApi14.deleteFiles(new File(mRootScanCachePath), true);
            }
            catch(Exception e)
            {
                CareDroidBugReport.report("Failed to delete the session manager root cache " + mRootScanCachePath, e);
            }
        }
    }

    public File getImageFile(ScanInfo scanInfo) {
        return getImageFile(scanInfo.mSessionId, scanInfo.mScanId);
    }

    public File getInfoFile(String sessionUUid, String scanUUid)
    {
        // Both the session and each scan use a ".info" suffix in the same folder. A scan id equal
        // to the session id would point at the session file.
        return new File(new File(getScanSessionFolderPath(sessionUUid), scanUUid + ".info").getAbsolutePath());
    }

    public String getScanSessionInfoFilePath(String sessionId)
    {
        return new File(getScanSessionFolderPath(sessionId), sessionId + ".info").getAbsolutePath();
    }

    public String getScanSessionFolderPath(String sessionId)
    {
        return new File(mRootScanCachePath, sessionId).getAbsolutePath();
    }

    public File getImageFile(String sessionUUid, String scanUUid)
    {
        return new File(new File(getScanSessionFolderPath(sessionUUid), scanUUid + ".jpg").getAbsolutePath());
    }

    /**
     * A migrator that moves this cache's sessions from the old cache directory.
     */
    public ScanCacheMigrator getScanChacheMigrator()
    {
        return new ScanCacheMigrator();
    }

    /*
    This class is used to migrate the scan cache from the old cache directory to the files directory.
    */
    public class ScanCacheMigrator
    {
        public ScanCacheMigrator()
        {
        }

        public final String getOldScanSessionFolderPath(String sessionId)
        {
            return new File(mOldRootScanCachePath, sessionId).getAbsolutePath();
        }

        @SneakyThrows
        public final void copyScanSessionFiles(String sessionId)
        {

            // The session's own info file in the old folder. It is told apart from scan info files
            // by comparing its path.
            File sessionFile = new File(new File(getOldScanSessionFolderPath(sessionId), sessionId + ".info").getAbsolutePath());
            String sessionFilePath = sessionFile.getPath();

            /* Get the old directory from the cache dir */
            File oldDirectory = new File(getOldScanSessionFolderPath(sessionId));

            /* Get the new directory from the files dir (in ScanCache).*/
            File newDirectory = new File(getScanSessionFolderPath(sessionId));

            List<File> scanInfoFiles = new ArrayList<File>();
            List<File> scanImageFiles = new ArrayList<File>();

            /* If the old directory exists, we will add all the info files and all the jpg files to their respective list. */
            if(oldDirectory.exists())
            {
                // Non-recursive listing, so subfolders of the old session folder are not migrated.
                // If the old folder is missing, both lists stay empty and nothing is copied.
                scanInfoFiles.addAll(FileUtils.listFiles(oldDirectory, new String[]{"info"}, false));
                scanImageFiles.addAll(FileUtils.listFiles(oldDirectory, new String[]{"jpg"}, false));
            }


            /* The .info file of the ScanSession itself, if it is among the info files */
            File sessionInfoFile = null;
            List<ScanInfo> scanInfos = new ArrayList<ScanInfo>();

            // The session file is only noted in this pass. It is rewritten after all scan infos
            // are collected, so it can embed the updated list.
            for(File file : scanInfoFiles)
            {
                /* The .info file for the ScanSession object (so not the .info file of a scan image)
                is handled after all the scan infos were read. */

                if(file.getPath().equals(sessionFilePath))
                {
                    sessionInfoFile = file;
                }
                else
                {
                    /* Read the json file */
                    InputStreamReader reader = null;
                    ScanInfo scanInfo = null;

                    try
                    {
                        reader = new InputStreamReader(new FileInputStream(file));
                        // Uses the same Gson setup as ScanSession.deserialize, so only @Expose
                        // fields are read and the scan_type dispatch applies.
                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();
                        builder.registerTypeAdapter(ScanInfo.class, new ScanInfo.ScanInfoDeserializer());
                        Gson gson = builder.create();
                        scanInfo = gson.fromJson(reader, ScanInfo.class);


                    }
                    finally
                    {
                        IOUtils.closeQuietly(reader);
                    }

                    // Scan types the deserializer does not map come back null. They are neither
                    // rewritten nor added to the session's list, but their files are still copied
                    // below.
                    if (scanInfo!=null)
                    {
                        /* Update the scan session id, to the new one */
                        scanInfo.mSessionId = sessionId;

                        /* Write the json file (and overwrite the old one) */
                        FileOutputStream writer =  null;

                        try
                        {
                            // Overwrites the old file in place before copying, so the copy in the
                            // new folder carries the updated session id.
                            writer = new FileOutputStream(file);
                            writer.write(scanInfo.serialize().getBytes());
                        }
                        finally
                        {
                            /* Close the writer */
                            if (writer != null)
                            {
                                try {
                                    writer.close();
                                } catch (IOException e) {}
                            }

                        }

                    }


                    /* If scan info is not null */
                    if (scanInfo != null)
                    {
                        scanInfos.add(scanInfo);
                    }

                }
            }


            /* If the file of the scansession was found */
            if(sessionInfoFile != null)
            {
                InputStreamReader sessionReader = null;
                // Unlike the scan-info writes, an exception from this read is not caught. It
                // propagates and aborts the migration before any copy.
                ScanSession cachedSession;

                try
                {
                    sessionReader = new InputStreamReader(new FileInputStream(sessionInfoFile));
                    cachedSession = ScanSession.deserialize(sessionReader);
                }
                finally
                {
                    IOUtils.closeQuietly(sessionReader);
                }

                /* If we were able to load the file into a ScanSession object */
                if (cachedSession != null)
                {
                    /* Add all the scan info object in the array list of scaninfos of the ScanScession */
                    cachedSession.getScanInfoList().clear();
                    cachedSession.getScanInfoList().addAll(scanInfos);

                    /* Update the file with the new scan infos */
                    FileOutputStream scanSessionWriter =  null;
                    try
                    {
                        scanSessionWriter = new FileOutputStream(sessionInfoFile);
                        scanSessionWriter.write(cachedSession.serialize().getBytes());
                    }
                    catch(Exception e)
                    {
                        CareDroidBugReport.report("Failed to update scan session when migrating", e);
                    }
                    finally
                    {
                        if (scanSessionWriter != null)
                        {
                            try {
                                scanSessionWriter.close();
                            } catch (IOException e) {}
                        }
                    }
                }
            }

            /* Now we copy all of the files (info and jpg) into the new directory. */
            for(File oldinfoFile : scanInfoFiles)
            {
                FileUtils.copyFileToDirectory(oldinfoFile, newDirectory);
            }

            for(File oldjpgFile : scanImageFiles)
            {
                FileUtils.copyFileToDirectory(oldjpgFile, newDirectory);
            }

        }

        @SneakyThrows
        public final List<ScanSessionTransfer> getPendingMedicationScans()
        {
            ScanSessionTransferDao dao = (ScanSessionTransferDao) Content.get().getBaseDao(ScanSessionTransfer.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            // Raw state codes 0, 5 and 4 select the transfers treated as pending.
            queryBuilder.where().eq("state", 0)
                    .or()
                    .eq("state", 5)
                    .or()
                    .eq("state", 4);

            return dao.query(queryBuilder.prepare());
        }
    }
}
