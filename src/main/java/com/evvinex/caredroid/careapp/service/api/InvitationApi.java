/*
 * Sends an invitation for a person and stores the server's reply. post builds a POST to
 * people/{person id}/ followed by "invitations" for type 0 or 1 and "self_care_invitations" for
 * any other type, with the invitation's content as the body. The InvitationHandler it attaches
 * reads the whole response as one Invitation, sets its for-person id to the handler's owner, and
 * inserts it into the database.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

import app.helpers.AppHelper;

public final class InvitationApi extends BelovedsModuleApi {

    /**
     * The owner id is the invitation's for-person id, written back onto the parsed invitation.
     */
    public static class InvitationHandler extends BaseJsonHandler {

        public InvitationHandler(final long userId) {
            super(userId);
        }

        @Override
        public void parse(Context c, HttpRequest request, HttpResponse response, Content content) throws HandlerException {
            try {
                // The whole body is read as a single Invitation object rather than streamed item
                // by item.
                Invitation invitation = GsonFactory.getCacheFactory().fromJson(response.mReader, Invitation.class);
                invitation.setForPersonId(mOwnerId);
                // create inserts a new row; there is no merge with an existing invitation.
                content.getBaseDao(Invitation.class).create(invitation);
            } catch (Exception e) {
                throw new HandlerException(request, "Failed to parse: InvitationHandler", e);
            }
        }
    }

    @Override
    public LinkedItems post(final Context c, final Session session, final SyncParameters parameters, final Person parent, final BaseModel model) {
        return post(session, parent, (Invitation) model);
    }

    /**
     * Here the parameter named model is the person and parent is the invitation.
     */
    @Override
    public LinkedItems post(final Context c, final Session session, final SyncParameters parameters, final BaseModel model, final BaseModel parent) {
        return post(session, (Person) model, (Invitation) parent);
    }

    public LinkedItems post(final Session session, final Person person, final Invitation invitation) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        builder.append("people");
        builder.append(person.getId());
        // Types 0 and 1 go to invitations; e.g. type 2 goes to self_care_invitations.
        builder.append(
                (invitation.getType() == 1 ||
                        invitation.getType() == 0) ? "invitations" : "self_care_invitations");
        HttpRequest request = builder.build();
        request.setHandler(new InvitationHandler(invitation.getForPersonId()));
        // The body is taken from getContent rather than serializeForPost.
        request.mContent = invitation.getContent();
        return AppHelper.executeRequest(request);
    }

}
