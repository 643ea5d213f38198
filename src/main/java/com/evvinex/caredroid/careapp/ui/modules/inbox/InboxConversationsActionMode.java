/*
 * Gives inbox conversations a delete action mode: the generic EntityDeleteActionMode base is set
 * up with the activity, and its entity action is an InboxConversationsDeleteAction built from the
 * same activity, module URI and callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class InboxConversationsActionMode extends EntityDeleteActionMode<InboxConversation> {
    public InboxConversationsActionMode(final Activity activity, final Uri uri, final ModuleCallback moduleCallback) {
        super(activity);
        mEntityAction = new InboxConversationsDeleteAction(activity, uri, moduleCallback);
    }
}
