/*
 * Uploads queued helper invitations to the server. sync first flags every invitation as
 * rest_processing and announces the start. It then selects invitations of type 1 that are new and
 * not dirty, draft or editing. Each one is posted with BelovedsApi.postHelper and deleted locally
 * once that post succeeds. A failure on one invitation goes to handlePostException and the loop
 * moves on. A failure outside the loop posts a failed event and is passed to
 * CareAppException.manageException. The finally block clears rest_processing on every invitation.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InvitationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;
import lombok.SneakyThrows;

public class BelovedHelperConnector extends BaseConnector {

    public BelovedHelperConnector() {
        super(false);
    }

    @SneakyThrows
    public void handlePostException(Content content, Exception e, Invitation localInvitation) {
        if (e instanceof ServerException) {
            ServerException se = (ServerException) e;
            if (se instanceof NotFoundException) {
                // Remove the invitation deleted on the server...
                content.getBaseDao(Invitation.class).deleteById(localInvitation.getLocalId());
            } else if (se instanceof UnprocessableEntityException) {
                // The server's validation errors are stored in the invitation's content, and it is
                // marked as a draft. That keeps it out of the upload query, which requires
                // is_draft false, until the flag is cleared.
                localInvitation.setContent(se.mRestStatus.getErrorsAsString());
                localInvitation.setIsDraft(true);
                content.getBaseDao(Invitation.class).update(localInvitation);
                // This branch and the generic one below both record the error in the invitation's
                // rest status.
                ContentProcessor.updateRestStatus(content, Invitation.class, localInvitation, e, 1);
            } else {
                ContentProcessor.updateRestStatus(content, Invitation.class, localInvitation, e, 1);
            }
        }
    }

    @Override
    @SneakyThrows
    public void sync(Context context, Content content, Session restSession, SyncParameters params, Object object, SyncResult syncResult) {
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "BelovedHelperConnector:sync()");
        }
        // One UpdateBuilder serves both the opening update and the finally block, so it is created
        // outside the try to stay in scope there.
        UpdateBuilder<Invitation, Long> updateBuilder = content.getBaseDao(Invitation.class).updateBuilder();
        try {
            QueryBuilder<Invitation, Long> queryBuilder = content.getBaseDao(Invitation.class).queryBuilder();
            //Update all invitations in progress...
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", true);
            // reset clears column settings left on the reused builder. With no where clause, the
            // update touches every invitation row, not only those selected below.
            content.getBaseDao(Invitation.class).update(updateBuilder.prepare());
            // Notify we start to send content invitations to server...
            EventProvider.BUS.post(InvitationsSyncEvent.start(0L));
            // Create content with enqueued, non dirty and not draft invitations ready to be sent on server side...
            queryBuilder.where().eq("invitation_type", 1).and().eq("is_new", true).and().eq("is_dirty", false).and().eq("is_draft", false).and().eq("is_editing", false);
            List<Invitation> beloveds = content.getBaseDao(Invitation.class).query(queryBuilder.prepare());
            if (beloveds != null) {
                for (Invitation invitation : beloveds) {
                    // The per-invitation try keeps one failed post from aborting the rest of the
                    // batch. The local row is deleted only after postHelper returns without
                    // throwing.
                    try {
                        // Send remote request...
                        BelovedsApi.postHelper(restSession, invitation);
                        // Delete local invitation...
                        content.getBaseDao(Invitation.class).deleteById(invitation.getLocalId());
                    } catch (Exception e) {
                        BaseModuleConnector.Companion.debugSyncException(e);
                        // Handle exception...
                        handlePostException(content, e, invitation);
                    }
                }
            }
            // Finish is posted even when some invitations failed, because those failures are
            // caught inside the loop.
            EventProvider.BUS.post(InvitationsSyncEvent.finish(0L));
        } catch (Exception e) {
            EventProvider.BUS.post(InvitationsSyncEvent.failed(0L, new CareAppException("Error while synchronizing invitations.", e)));
            BaseModuleConnector.Companion.debugSyncException(e);
            CareAppException.manageException(context, "BelovedHelperConnector", "Error while synchronizing invitations.", e, syncResult);
        } finally {
            // This runs after success and after failure alike, so no invitation is left flagged as
            // processing.
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", false);
            content.getBaseDao(Invitation.class).update(updateBuilder.prepare());
        }
    }
}
