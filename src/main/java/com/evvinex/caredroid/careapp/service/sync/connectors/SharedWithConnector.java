/*
 * Syncs the helper invitations of a Person through InvitationApi. Posting is limited to
 * invitations of type 0 or 2, and the local row of a posted invitation is deleted once the base
 * post returns. A failed post keeps the row as a draft with an error text, while put failures are
 * ignored. Lifecycle hooks post InvitationsSyncEvent start, finish and failed events keyed by the
 * person's local id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InvitationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.InvitationApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.walmart.caredroid.R;

import java.sql.SQLException;

import app.helpers.AppHelper;

import lombok.SneakyThrows;

public class SharedWithConnector extends BelovedModuleConnector<Person, Invitation, InvitationApi> {

    public SharedWithConnector() {
        super(SharedWithConnector.class.getSimpleName(), new InvitationApi(), "person_local_id", false);
    }

    @Override
    public void onFailed(Person model,
                         Exception exception) {
        Person account = model;
        EventProvider.BUS.post(InvitationsSyncEvent.failed(account.getLocalId(),
                new CareAppException(AppHelper.appendAndBuild(account, AppHelper.newBuilder("Error while loading the helper invitations for the id=")), exception)));
    }

    @Override
    public void onFinish(Person model) {
        Person account = model;
        EventProvider.BUS.post(InvitationsSyncEvent.finish(account.getLocalId()));
    }

    @Override
    public void onStart(Person model) {
        Person account = model;
        EventProvider.BUS.post(InvitationsSyncEvent.start(account.getLocalId()));
    }

    @Override
    @SneakyThrows
    public void postEntity(Context context, Content content, Session session, SyncParameters parameters, Person model, Invitation cachedModel) {
        Person account = model;
        Invitation invitation = cachedModel;
        // Only invitations whose type is 0 or 2 are posted. Any other type is neither sent nor
        // removed here.
        if (invitation.getType() == 0 || invitation.getType() == 2) {
            super.postEntity(context, content, session, parameters, account, invitation);
            // The local row is deleted only after super.postEntity returns normally, so an
            // invitation whose post throws stays in the store.
            content.getBaseDao(Invitation.class).delete(invitation);
        }
    }

    @Override
    public void broadcastPostException(Context context,
                                       Content content,
                                       Exception exception,
                                       Invitation model) {
        Invitation invitation = model;
        try {
            // A failed post keeps the invitation but replaces its content with the localized
            // send-error text, marks it as a draft and then saves the row.
            invitation.setContent(context.getString(R.string.notification_invitation_send_error));
            invitation.setIsDraft(true);
            content.getBaseDao(Invitation.class).update(invitation);
        } catch (SQLException e) {

        }
    }

    @Override
    public void broadcastPutException(Context context,
                                      Content content,
                                      Exception exception,
                                      Invitation invitation) {

    }
}
