/*
 * Syncs comments belonging to a Journal entry, linked through "journal_entry_local_id", and posts
 * start, finish and failure events keyed by the journal's local id. A failed create is rethrown
 * unchanged through an unchecked cast, so it propagates out of the broadcast hook, while a failed
 * update is swallowed.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import com.evvinex.caredroid.careapp.model.Comment;
import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.CommentsSyncEvent;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.service.api.CommentApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.ModuleConnector;

public class CommentsConnector extends ModuleConnector<Comment, Journal>
{

    public CommentsConnector()
    {
        super("CommentsConnector", new CommentApi(), "journal_entry_local_id", false);
    }

    @Override
    public void onStart(Journal parentModel)
    {
        EventProvider.BUS.post(CommentsSyncEvent.start(parentModel.getLocalId()));
    }

    @Override
    public void onFinish(Journal parentModel)
    {
        EventProvider.BUS.post(CommentsSyncEvent.finish(parentModel.getLocalId()));
    }

    @Override
    public void onFailed(Journal parentModel, Exception e)
    {
    	// The message embeds the journal's local id, and the original exception is kept as the
    	// cause.
    	EventProvider.BUS.post(CommentsSyncEvent.failed(parentModel.getLocalId(),
    	        new CareAppException("Error while posting the comment for the journal id=" + parentModel.getLocalId(), e)));
    }

    @Override
    public void broadcastPostException(Context context, Content content, Exception e, Comment cachedModel)
    {
        // rethrow never returns; the surrounding throw only lets the method end in a throw
        // statement.
        throw rethrow(e);
    }

    @Override
    public void broadcastPutException(Context context, Content content, Exception e, Comment cachedModel)
    {
    }

    // Rethrows the given exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so checked exceptions pass through without a throws
        // clause.
        throw (T) thrown;
    }

}
