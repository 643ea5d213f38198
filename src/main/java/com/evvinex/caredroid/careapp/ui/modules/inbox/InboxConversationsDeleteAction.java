/*
 * Deletes one inbox conversation, chosen by the local id in mUri. start loads the conversation. A
 * conversation whose isNew is true is removed from the local database together with its messages,
 * in a content edit posted under ENTITY_DELETE_ID; any other conversation goes to the inherited
 * setDeleted. For the local path the object registers on the event bus first, and
 * onContentOperation unregisters on the matching event and, on success, calls onFinishActionAsked.
 * That method refreshes content, requests a sync, records analytics and asks the callback to
 * close.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import lombok.SneakyThrows;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

public final class InboxConversationsDeleteAction extends EntityDeleteAction {

    /**
     * Id shared by the edit posted in start and the event filter in onContentOperation; it is
     * derived from the class name, so it is the same for every instance.
     */
    public static final long ENTITY_DELETE_ID = Authorities.createLoaderId(
            InboxConversationsDeleteAction.class.getSimpleName(), "entityDeleteId");

    public InboxConversationsDeleteAction(@NonNull Activity activity, @NonNull Uri uri, @NonNull ModuleCallback callback) {
        super(activity, uri, callback);
    }

    @Subscribe
    public void onContentOperation(ContentOperationEvent event) {
        // Events for other operations are ignored and the subscription stays. The first matching
        // event ends it whether or not it succeeded, and only a success finishes the action.
        if (event.mLoaderId == ENTITY_DELETE_ID) {
            EventProvider.BUS.unregister(this);
            if (CareDroidException.isSuccess(event.mResult)) {
                onFinishActionAsked();
            }
        }
    }

    @Override
    public long getEntityId() {
        // The entity id is the local id carried in mUri; start matches it against the _id column.
        return ModuleUri.getEntityId(mUri);
    }

    @Override
    public void onFinishActionAsked() {
        // Content notification and sync run only while a context is attached, while analytics and
        // the close request run either way. The sync uses content type 23, the value the
        // conversations fragment returns from getContentType.
        if (getContext() != null) {
            final long personId = ModuleUri.getPersonId(mUri);
            Content.get().getSyncableDao(InboxConversation.class, true).notifyContentChanges();
            UiUtils.sync(getContext(), personId, 23);
        }
        Analytics.getInstance().trackModuleEvent("Item removed",
                "Conversation", null);
        // The close uri is built from the same mUri that named the entity.
        getModuleCallback().onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(mUri));
    }

    @Override
    public <T extends BaseCachedModel> void start(Class<T> clazz) {
        try {
            // Without a context nothing is queried or deleted, and onFinishActionAsked is never
            // reached.
            if (getContext() == null) return;
            final Content content = Content.get();
            final InboxConversationDao dao = (InboxConversationDao) content
                    .getBaseDao(InboxConversation.class);
            QueryBuilder<InboxConversation, Long> builder = dao.queryBuilder();

            // restrict query to local_id
            builder.where().eq("_id", getEntityId());
            final Context context = getContext();
            InboxConversation conversation = OrmLiteUtils.query(dao,
                    "_id", Long.valueOf(getEntityId()));
            // A missing conversation falls through with no deletion and no finish; one whose isNew
            // is true is removed locally.
            if (conversation == null || conversation.isNew()) {
                if (conversation != null) { // clean up the unsynchronised item
                    // Registration comes before perform so that the event carrying
                    // ENTITY_DELETE_ID can reach onContentOperation.
                    EventProvider.BUS.register(this);
                    content.edit().perform(ENTITY_DELETE_ID, new RunnableExt() {
                        @Override
                        @SneakyThrows
                        public void run() {
                            // SneakyThrows lets the SQLException declared by the DAO calls leave
                            // run without a throws clause.
                            Content c = Content.get();
                            dao.deleteById(conversation.getLocalId());
                            InboxMessageDao messageDao = (InboxMessageDao) c
                                    .getBaseDao(InboxMessage.class);
                            final QueryBuilder<InboxMessage, Long> builder = messageDao
                                    .queryBuilder();
                            // Messages are found by conversation_local_id and deleted one by one,
                            // after the conversation row itself.
                            builder.where().eq("conversation_local_id",
                                    conversation.getLocalId());
                            final List<InboxMessage> inboxMessages = messageDao.query(builder.prepare());
                            if (inboxMessages != null) {
                                for (InboxMessage message : inboxMessages) {
                                    messageDao.deleteById(message.getLocalId());
                                }
                            }
                        }
                    }, null);
                }
            } else {
                // The inherited setDeleted is called with the flag true instead of deleting rows;
                // the fragment's list query leaves out rows whose is_deleted is true.
                setDeleted(InboxConversation.class, true);
            }
        } catch (SQLException e) {
            // Only a SQLException raised before the edit is posted is caught here.
            CareDroidBugReport.report("Failed to deleted the entity.", e);
        }
    }
}
