/*
 * Sends the Upload rows tied to a Person to the remote service through the BelovedModuleConnector
 * base, then clears the upload's local file and its stored path. The onStart, onFinish and
 * onFailed hooks post UploadsSyncEvent messages on the shared EventProvider bus, keyed by the
 * person's local id. Errors on post are not broadcast, while a NotFoundException on update posts
 * an "entity gone" notice. A ServerException raised during post is recorded on the entity through
 * ContentProcessor instead of being rethrown.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.UploadsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.UploadApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;
import lombok.SneakyThrows;

/**
 * UploadConnector
 * Send the uploads stored in upload entity to the remote service The original upload file will be
 * deleted from the phone when the synchronization succeeds.
 */
public class UploadConnector extends BelovedModuleConnector<Person, Upload, UploadApi> {

    /**
     * Entity names this connector claims; supportedEntities returns this same shared array.
     */
    public static final String[] SUPPORTED_ENTITIES = new String[]{
            "upload"
    };

    public UploadConnector() {
        // The tag comes from the class's simple name, and the column name and flag are handed to
        // BelovedModuleConnector.
        super(UploadConnector.class.getSimpleName(), new UploadApi(), "person_local_id", false);
    }

    /**
     * Post failures raise no broadcast here; postEntity records ServerException details itself.
     */
    @Override
    public void broadcastPostException(@NonNull Context context, @NonNull Content content, @NonNull Exception exception, @NonNull Upload upload) {
        // Nothing
    }

    @Override
    public void broadcastPutException(@NonNull Context context, @NonNull Content content, @NonNull Exception exception, @NonNull Upload upload) {
        // Only NotFoundException raises the user-facing notice; any other update failure passes
        // silently.
        if (exception instanceof NotFoundException) {
            AppHelper.postEntityGone(context.getString(R.string.module_upload_sync_modification_discards), EventProvider.BUS);
        }
    }

    @NonNull
    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    @Override
    public void onFailed(@NonNull Person associatedEntity, @NonNull Exception exception) {
        // The cause is wrapped in a CareAppException whose message ends with the person's local
        // id, so listeners can tell which person failed.
        EventProvider.BUS.post(UploadsSyncEvent.failed(associatedEntity.getLocalId(), new CareAppException(AppHelper.appendLocalId(associatedEntity, AppHelper.newStringBuilder("Error while loading the upload for the id=")), exception)));
    }

    @Override
    public void onFinish(@NonNull Person associatedEntity) {
        EventProvider.BUS.post(UploadsSyncEvent.finish(associatedEntity.getLocalId()));
    }

    @Override
    public void onStart(@NonNull Person associatedEntity) {
        EventProvider.BUS.post(UploadsSyncEvent.start(associatedEntity.getLocalId()));
    }

    @Override
    @SneakyThrows
    public void postEntity(@NonNull Context context, @NonNull Content content, @NonNull Session session, @NonNull SyncParameters syncParameters, @NonNull Person associatedEntity, @NonNull Upload localEntity) {
        try {
            // The cleanup below runs only if the post returns normally; a thrown ServerException
            // skips it, leaving the file and its path in place.
            super.postEntity(context, content, session, syncParameters, associatedEntity, localEntity);

            // Delete file and update upload entry
            localEntity.deleteOriginalFile(context);
            // Clears the in-memory copy so it matches the row updated next.
            localEntity.setUploadLocalFilePath(null);

            final UpdateBuilder<Upload, Long> updateBuilder = content.getBaseDao(Upload.class).updateBuilder();
            // Only the upload_local_file_path column of the row whose _id equals the local id is
            // written; other columns keep their stored values.
            updateBuilder.updateColumnValue("upload_local_file_path", null).where().eq("_id", localEntity.getLocalId());
            content.getBaseDao(Upload.class).update(updateBuilder.prepare());
        } catch (ServerException e) {
            // Stores the server error on this entity through ContentProcessor rather than
            // rethrowing it.
            ContentProcessor.updateRestStatus(content, Upload.class, localEntity, e, 10);
        }
    }
}
