/*
 * Plugs comment deletion into the shared delete action mode by giving the base class a
 * CommentDeleteAction built from the same activity, uri and callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class CommentActionMode extends EntityDeleteActionMode<Comment> {

	public CommentActionMode(Activity activity, Uri uri, ModuleCallback moduleCallback) {
		super(activity);

		mEntityAction = new CommentDeleteAction(activity, uri, moduleCallback);
	}

}
