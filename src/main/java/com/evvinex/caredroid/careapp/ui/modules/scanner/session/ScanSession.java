/*
 * A scanning session is held in memory and mirrored to a <id>.info JSON file inside its own folder
 * of the scan cache. A new session creates that folder and writes the file at once. Each later add
 * or remove rewrites the whole file through updateInfos(), and close() writes it once more. load()
 * reads the file back through deserialize(), which rebuilds each scan entry as its concrete
 * subclass, then reattaches the manager and cache, which Gson neither writes nor reads.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.exception.ScanSessionFileNotFoundException;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

import lombok.SneakyThrows;

public class ScanSession
{

    public enum Type
    {
        MEDICATION_SCAN,
        MEDICATION_UNWARP_PROTO_SCAN,
        INSURANCE_OR_ID_CARD_SCAN
    }

    /**
     * Static, so writes from different session instances are serialised against each other, not
     * only per instance.
     */
    public static final Object sLock = new Object();

    @Expose
    @SerializedName("id")
    public String mId;

    /**
     * Entries are appended and may repeat a scan id; removeScan drops every entry with that id.
     */
    @Expose
    @SerializedName("infos")
    public ArrayList<ScanInfo> mScanInfo = new ArrayList<ScanInfo>();

    @Expose
    @SerializedName("metadata")
    public String mMetadata;

    @Expose
    @SerializedName("type")
    public Type mType;

    public ScanSessionManager mScanSessionManager;

    public ScanCache mScanCache;

    public ScanSession(ScanSessionManager scanSessionManager, Type type)
    {
        mType = type;
        mScanCache = ScanCache.get(scanSessionManager.mContext);
        mId = String.valueOf(UUID.randomUUID());
        String path = mScanCache.getScanSessionFolderPath(mId);

        // The folder must exist before updateInfos() below opens the info file inside it for
        // writing.
        File scanSessionUuidPath = new File(path);
        if(!scanSessionUuidPath.exists())
        {
            if(!scanSessionUuidPath.mkdirs())
            {
                throw new IllegalStateException("Failed to create scan session directory");
            }
        }

        updateInfos();
    }

    public static ScanSession deserialize(Reader sessionReader)
    {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        // Needed so each element of "infos" is built as MedicationScanInfo or CardScanInfo rather
        // than as the abstract ScanInfo.
        builder.registerTypeAdapter(ScanInfo.class, new ScanInfo.ScanInfoDeserializer());
        Gson gson = builder.create();
        return gson.fromJson(sessionReader, ScanSession.class);
    }

    @SneakyThrows
    public static ScanSession load(ScanSessionManager scanSessionManager, String scanSessionUuid)
    {
        InputStreamReader sessionReader = null;
        ScanCache scanCache = ScanCache.get(scanSessionManager.mContext);
        try
        {
            String path = scanCache.getScanSessionInfoFilePath(scanSessionUuid);

            File scanSessionFile = new File(path);
            // A missing file raises ScanSessionFileNotFoundException carrying the uuid before any
            // reader is opened.
            if(!scanSessionFile.exists())
            {
                throw new ScanSessionFileNotFoundException("Root scan path is invalid " + scanSessionFile, scanSessionUuid);
            }

            sessionReader = new InputStreamReader(new FileInputStream(scanSessionFile));

            ScanSession sessionToReturn = ScanSession.deserialize(sessionReader);
            sessionToReturn.mScanSessionManager = scanSessionManager;
            sessionToReturn.mScanCache = scanCache;
            return sessionToReturn;
        }
        finally
        {
            // Runs on success and on failure; the reader is still null here if the existence check
            // threw.
            IOUtils.closeQuietly(sessionReader);
        }
    }

    public CardScanInfo addInsuranceScan(BaseScanCameraHost scannerHost, CardScanInfo.Side side, CardScanResult scanResult) throws Exception
    {
        synchronized (sLock)
        {
            CardScanInfo scanInfo = new CardScanInfo(scannerHost, side, scanResult);

            // The scan is appended first and then the whole session, including it, is rewritten;
            // if that write fails, updateInfos() throws but the scan stays in the list.
            mScanInfo.add(scanInfo);

            updateInfos();

            String debugMessage = scanInfo.toString();
            return scanInfo;

        }
    }

    public MedicationScanInfo addMedicationScan(BaseScanCameraHost scannerHost, MedicationScanResult scanResult) throws Exception
    {
        synchronized (sLock)
        {
            MedicationScanInfo scanInfo = new MedicationScanInfo(scannerHost, scanResult);

            mScanInfo.add(scanInfo);

            updateInfos();

            String debugMessage = scanInfo.toString();
            return scanInfo;
        }
    }

    public void close() throws IOException
    {
        synchronized (sLock)
        {
            FileOutputStream sessionWriter =  null;
            try
            {
                // Writes the same file as updateInfos(), but a write error reaches the caller as
                // IOException instead of IllegalStateException.
                sessionWriter = new FileOutputStream(new File(mScanCache.getScanSessionInfoFilePath(mId)));
                sessionWriter.write(serialize().getBytes());
            }
            finally
            {
                IOUtils.closeQuietly(sessionWriter);
            }
        }
    }

    public ArrayList<ScanInfo> getScanInfoList()
    {
        // A session file whose JSON lacks "infos" would leave this null, so an empty list is
        // installed on first access, letting callers clear and add without a check.
        if (mScanInfo == null)
        {
            mScanInfo = new ArrayList<ScanInfo>();
        }
        return mScanInfo;
    }

    public void removeScan(ScanInfo scanInfo)
    {
        synchronized (sLock)
        {
            // The files are found through the scan's own mSessionId, not this session's mId.
            File imageFile = mScanCache.getImageFile(scanInfo);

            if(imageFile.exists())
                imageFile.delete();

            File infoFile = mScanCache.getInfoFile(scanInfo.mSessionId, scanInfo.mScanId);

            if(infoFile.exists())
                infoFile.delete();

            /* There can be duplicates in the ScanCache, so we cant just remove the object. We have to iterate through the entire list,
               and remove all ScanCace that have the same id. */
            String scanId = scanInfo.mScanId;

            Iterator<ScanInfo> iterator = mScanInfo.iterator();
            while (iterator.hasNext())
            {
                // TextUtils.equals compares by value, so a null scanId matches only entries whose
                // id is also null.
                if (TextUtils.equals(scanId, iterator.next().mScanId))
                {
                    iterator.remove();
                }
            }

            // Rewrites the session file so the removed entries vanish from disk as well.
            updateInfos();
        }
    }

    public String serialize()
    {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        // Only the @Expose fields are written: id, infos, metadata and type.
        return gson.toJson(this,ScanSession.class);
    }

    public final void updateInfos()
    {
        synchronized (sLock)
        {
            FileOutputStream sessionWriter =  null;
            try
            {
                // Any write error is rethrown unchecked, so the caller learns that the on-disk file
                // may lag behind memory.
                sessionWriter = new FileOutputStream(new File(mScanCache.getScanSessionInfoFilePath(mId)));
                sessionWriter.write(serialize().getBytes());
            }
            catch(Exception e)
            {
                throw new IllegalStateException("Failed to write scan session info", e);
            }
            finally
            {
                IOUtils.closeQuietly(sessionWriter);
            }
        }
    }
}
