/*
 * Sends a person's medication scan sessions to the server and keeps local scan state in step with
 * the replies. post uploads a ScanSessionTransfer, and its handler copies the returned batch and
 * version onto that same local row. get fetches people/{id}/medication_scans/status, and its
 * handler merges the result into one shared Metadata row found by type. MedicationScanHandler
 * picks between these two paths by the request's HTTP method.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.dao.ScanSessionTransferDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.Reader;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

import app.helpers.AppHelper;

public final class MedicationScanApi extends BelovedsModuleApi
{
    // Response helpers

    public static void handleMedicationScanBatchCreation(Content content, Reader reader, Gson parser, ScanSessionTransfer localScansSession) throws SQLException
    {
        // The DAO is cast to the scan session DAO, but it is used only through BaseDao.update.
        BaseDao scanBaseDao = (ScanSessionTransferDao) content.getBaseDao(ScanSessionTransfer.class);
        ScanSessionTransfer scanSessionTransfer = parser.fromJson(reader, ScanSessionTransfer.class);
        // Without a local session, as with a handler built from an owner id, the parsed reply is
        // discarded and nothing is written.
        if (localScansSession != null)
        {
            // Only the batch and version come from the reply. All other local fields keep their
            // values through the update.
            localScansSession.mBatch = scanSessionTransfer.mBatch;
            localScansSession.setVersion(scanSessionTransfer.getVersion());
            scanBaseDao.update(localScansSession);
        }
    }

    public static void handleMedicationScansStatus(Content content, Reader reader, long ownerId) throws SQLException
    {
        // ownerId is a local person id. The person is loaded to get the remote id that keys the
        // status map.
        BaseCachedModel ownerModel = OrmLiteUtils.queryPersonById(ownerId);
        ScanSessionTransfer.Status scanSessionStatus = ScanSessionTransfer.Status.deserialize(reader);
        MetadataDao dao = (MetadataDao) content.getBaseDao(Metadata.class);
        final QueryBuilder<Metadata, Long> builder = dao.queryBuilder();
        // All persons share a single Metadata row of this type. Its value is a serialized map from
        // person remote id to scan Status.
        builder.where().eq("type", "medication_scans_status");
        Metadata metaEntity = dao.queryForFirst(builder.prepare());
        ScanSessionTransfer.BelovedsScanStatus scanStatus;
        if (metaEntity != null)
        {
            scanStatus = ScanSessionTransfer.BelovedsScanStatus.deserialize(metaEntity.getValue());
            final String ownerRemoteId = ownerModel.getId();
            // Carries the stored dismissal time for this person over, so a status refresh from the
            // server does not undo a dismissal. Example: the stored status for person P has
            // mDismissedAt D and the new server status for P has none; after the merge, P's stored
            // status keeps D.
            if (scanStatus.containsKey(ownerRemoteId))
            {
                final ScanSessionTransfer.Status oldStatus = scanStatus.get(ownerRemoteId);
                scanSessionStatus.mDismissedAt = oldStatus.mDismissedAt; // Keep dismissedAt flag
            }
        }
        else
        {
            // If no row exists yet, a new empty map and a new Metadata row of this type are
            // created, and createOrUpdate below inserts the row.
            scanStatus = new ScanSessionTransfer.BelovedsScanStatus();
            metaEntity = Metadata.create("medication_scans_status");
        }
        // Replaces only this person's entry; statuses of other persons in the map are kept.
        scanStatus.put(ownerModel.getId(), scanSessionStatus);
        metaEntity.setValue(scanStatus.serialize());
        dao.createOrUpdate(metaEntity);
    }

    // Request executors

    public LinkedItems post(Session session, Person belovedModel, ScanSessionTransfer scanSessionTransfer)
    {
        // Build request
        HttpRequest.Builder uriBuilder = HttpRequest.Builder.newUri();
        uriBuilder.mSession = session;
        uriBuilder.mMethod = HttpRequest.Method.POST;
        HttpRequest httpRequest = AppHelper.buildPersonRequest(uriBuilder, "people", belovedModel, "medication_scans");
        // The handler holds the session object itself, so the POST reply updates this exact local
        // row.
        httpRequest.setHandler(new MedicationScanHandler(scanSessionTransfer));
        httpRequest.mContent = scanSessionTransfer.serializeForPost();
        httpRequest.mPersonId = belovedModel.getId();
        // Execute
        return AppHelper.executeRequest(httpRequest);
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, Person belovedModel)
    {
        // Build request
        HttpRequest.Builder uriBuilder = HttpRequest.Builder.newUri();
        uriBuilder.mSession = session;
        uriBuilder.mMethod = HttpRequest.Method.GET;
        uriBuilder.append("people");
        uriBuilder.append(belovedModel.getId());
        uriBuilder.append("medication_scans");
        uriBuilder.append("status");
        HttpRequest httpRequest = uriBuilder.build();
        // Built from the owner id alone, so the handler has no local session; the GET path needs
        // only the owner.
        httpRequest.setHandler(new MedicationScanHandler(belovedModel.getLocalId()));
        httpRequest.mPersonId = belovedModel.getId();
        return AppHelper.executeRequest(httpRequest);
    }

    // Crud Ops

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, Person ownerModel, BaseModel model)
    {
        ScanSessionTransfer scanSessionTransfer = (ScanSessionTransfer) model;
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, BaseModel ownerModel)
    {
        return get(context, session, syncParameters, (Person) ownerModel); // Call /people/{id}/medication_scans/status
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, Person ownerModel, BaseModel model)
    {
        return post(session, ownerModel, ((ScanSessionTransfer) model));
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, Person ownerModel, BaseModel model)
    {
        ScanSessionTransfer scanSessionTransfer = (ScanSessionTransfer) model;
    }

    // BelovedsModuleApi extra methods

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, BaseModel belovedModel, BaseModel model)
    {
        Person ownerModel = (Person) belovedModel;
        ScanSessionTransfer scanSessionTransfer = (ScanSessionTransfer) model;
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, BaseModel belovedModel, BaseModel model)
    {
        return post(session, ((Person) belovedModel), (ScanSessionTransfer) model);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, BaseModel belovedModel, BaseModel model)
    {
        Person ownerModel = (Person) belovedModel;
        ScanSessionTransfer scanSessionTransfer = (ScanSessionTransfer) model;
    }

    // Handler

    public static class MedicationScanHandler extends BaseJsonHandler
    {
        // Fields

        public final ScanSessionTransfer mLocalScansSession;

        // Constructor

        public MedicationScanHandler(long ownerId)
        {
            super(ownerId);
            // With no local session, a POST reply parsed by this handler writes nothing.
            mLocalScansSession = null;
        }

        public MedicationScanHandler(ScanSessionTransfer localScansSession)
        {
            // The owner id is the session's person local id, which the GET path would use to look
            // up the person.
            super(localScansSession.getPersonLocalId());
            mLocalScansSession = localScansSession;
        }

        // Response parser

        @Override
        public void parse(Context context, HttpRequest httpRequest, HttpResponse httpResponse, Content content) throws HandlerException
        {
            // Open reader stream
            Reader reader = httpResponse.mReader;
            try
            {
                // Parse json
                if (httpRequest.mHttpMethod == HttpRequest.Method.GET)
                {
                    // GET replies carry scan status and POST replies carry the created batch.
                    // Replies to any other method are closed without being read.
                    MedicationScanApi.handleMedicationScansStatus(content, reader, mOwnerId);
                }
                else if (httpRequest.mHttpMethod == HttpRequest.Method.POST)
                {
                    MedicationScanApi.handleMedicationScanBatchCreation(content, reader, GsonFactory.getModelsFactoryDeserializer(), mLocalScansSession);
                }
            }
            catch (Exception ex)
            {
                // Any exception, including database errors from either helper, is wrapped with the
                // request, and the reader is closed in finally.
                throw new HandlerException(httpRequest, "Failed to parse: MedicationScanHandler", ex);
            }
            finally
            {
                // Close reader
                IOUtils.closeQuietly(reader);
            }
        }
    }
}
