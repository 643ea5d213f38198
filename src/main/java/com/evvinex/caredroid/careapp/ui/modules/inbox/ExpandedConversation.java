/*
 * Pairs a conversation with its latest message, loaded at construction: the query sorts by
 * sorting_timestamp descending, limits the result to one row and keeps only messages of this
 * conversation that pass the is_deleted condition, so mMessages holds at most one message.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import lombok.SneakyThrows;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

import app.helpers.AppHelper;

public class ExpandedConversation {

    public List<InboxMessage> mMessages;

    public InboxConversation mConversation;

    @SneakyThrows
    public ExpandedConversation(InboxConversation conversation) {
        super();
        mConversation = conversation;
        final InboxMessageDao messageDao = Content.get().getBaseDao(InboxMessage.class);
        final QueryBuilder<InboxMessage, Long> builder = messageDao.queryBuilder();
        builder.orderBy("sorting_timestamp", false).limit(Long.valueOf(1));
        final Where<InboxMessage, Long> where = builder.where();
        AppHelper.andEqualsBoolean(false, where, "is_deleted")
                .eq("conversation_local_id", conversation.getLocalId());
        mMessages = messageDao.query(builder.prepare());
        // A null result is replaced by an empty list, so readers can iterate mMessages without a
        // null check.
        if (mMessages == null) {
            mMessages = new ArrayList<InboxMessage>();
        }
    }
}
