/*
 * Completes a to-do deletion. The entity id is read from the module URI. On finish it notifies
 * to-do observers and syncs the person when a context is available, then asks the callback to
 * close and records the removal.
 */
package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.app.Activity;
import android.net.Uri;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class TodoDeleteAction extends EntityDeleteAction
{
    public TodoDeleteAction(final Activity activity, final Uri moduleUri, final ModuleCallback moduleCallback)
    {
        super(activity, moduleUri, moduleCallback);
    }

    @Override
    public long getEntityId()
    {
        return ModuleUri.getEntityId(mUri);
    }

    @Override
    public void onFinishActionAsked()
    {
        // Without a context, the change notification and sync are skipped, but the close request
        // and analytics still run.
        if (getContext() != null)
        {
            final long personId = ModuleUri.getPersonId(mUri);
            Content.get().getSyncableDao(Todo.class, true).notifyContentChanges();
            // The 5 matches the content type returned by the to-do Config.
            UiUtils.sync(getContext(), personId, new Integer[] { 5 });
        }
        final Uri closeModuleUri = ViewGroupUtilsApi14.makeDefaultCloseUri(mUri);
        getModuleCallback().onModuleActionAsked(closeModuleUri);

        Analytics.getInstance().trackModuleEvent("Item removed", "To-do", null);
    }
}
