/*
 * Deletes a comment whose id sits in the nested part of the module uri. When the deletion
 * finishes, the journal and comment stores are both told of the change, a sync runs for the person
 * from the uri, and the removal is tracked in analytics.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class CommentDeleteAction extends EntityDeleteAction {

	public CommentDeleteAction(Activity activity, Uri uri, ModuleCallback moduleCallback) {
        super(activity, uri, moduleCallback);
    }

    @Override
    public long getEntityId() {
        // Reads the nested entity id, not the top-level one, because the comment sits below
        // another entity in the uri.
        return ModuleUri.getNestedEntityId(mUri);
    }

	@Override
	public void onFinishActionAsked() {
        // Without a context, neither store is notified and no sync runs, but the analytics event
        // below is still sent.
        if (getContext() != null) {
            long personId = ModuleUri.getPersonId(mUri);
            Content.get().getSyncableDao(Journal.class, true).notifyContentChanges();
            Content.get().getSyncableDao(Comment.class, true).notifyContentChanges();
			// Only content type 1 is synced here, scoped to the person read from the uri.
			UiUtils.sync(getContext(), personId, new Integer[]{Integer.valueOf(1)});
		}
        Analytics.getInstance().trackModuleEvent("Item removed", "Comment", null);
	}
}
