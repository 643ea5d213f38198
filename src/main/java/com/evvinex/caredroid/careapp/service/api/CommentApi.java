/*
 * Creates and deletes comments on a journal entry through the server. Both calls build a path
 * under the parent journal, people/{person id}/journal_entries/{journal id}/comments. Both hand
 * the reply to JournalApi.JournalsHandler with the journal's person local id, the journal's local
 * id and the comment's local id. Only the overloads taking a BaseModel parent are overridden here,
 * so the parent must be a Journal and the model a Comment.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.SimpleModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

import app.helpers.AppHelper;

public class CommentApi extends SimpleModuleApi
{
    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel model)
    {
        // Both the server and local person ids come from the parent journal, since no Person is
        // passed in.
        Journal parentJournal = (Journal) parent;
        Comment comment = (Comment) model;

        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        builder.append("people");
        builder.append(parentJournal.getPersonId());
        builder.append("journal_entries");
        builder.append(parentJournal.getId());
        builder.append("comments");

        HttpRequest request = builder.build();

        // The reply goes to the journal handler rather than a comment handler, keyed by the owning
        // journal's local id and the comment's local id.
        request.setHandler(new JournalApi.JournalsHandler(parentJournal.getPersonLocalId(), parentJournal.getLocalId(), comment.getLocalId()));
        request.mContent = comment.serializeForPost();
        request.mPersonId = parentJournal.getPersonId();

        // post returns the LinkedItems from AppHelper.executeRequest, while delete returns
        // nothing.
        return AppHelper.executeRequest(request);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel model)
    {
        Journal parentJournal = (Journal) parent;
        Comment comment = (Comment) model;

        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.DELETE;
        builder.append("people");
        builder.append(parentJournal.getPersonId());
        builder.append("journal_entries");
        builder.append(parentJournal.getId());
        builder.append("comments");
        // The comment's server id ends the path, so only a comment that already has a server id
        // can be deleted this way.
        builder.append(comment.getId());

        HttpRequest request = builder.build();

        request.setHandler(new JournalApi.JournalsHandler(parentJournal.getPersonLocalId(), parentJournal.getLocalId(), comment.getLocalId()));
        request.mPersonId = parentJournal.getPersonId();

        HttpExecutor.getInstance().execute(request);
    }
}
