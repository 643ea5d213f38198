/*
 * Deletes a journal entry addressed by a module URI. start flags the entity as deleted through the
 * base class, then loads the matching Journal row into mJournal on a serial background task.
 * onFinishActionAsked later refreshes journal listings, requests a sync for the person in the URI
 * and asks the module callback to navigate to a close URI. Both the entity id and the person id
 * are read from mUri.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public final class JournalDeleteAction extends EntityDeleteAction
{
    /**
     * Filled by the background query in start; it stays null if the context is gone, no row
     * matches or the query throws, so readers must allow for null.
     */
    public Journal mJournal;

    public JournalDeleteAction(final Activity activity, final Uri moduleUri, final ModuleCallback moduleCallback)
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
        // Refreshing and syncing need a context; the navigation and analytics calls below still
        // run when it is null.
        if (getContext() != null)
        {
            final long personId = ModuleUri.getPersonId(mUri);

            JournalsAdapter.notifyJournalsChanges();
            Content.get().getSyncableDao(Journal.class, true).notifyContentChanges();
            // The content type passed here is 1, the same value Config.getContentType returns.
            UiUtils.sync(getContext(), personId, new Integer[]{Integer.valueOf(1)});
        }

        getModuleCallback().onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(mUri));
        Analytics.getInstance().trackModuleEvent("Item removed", "Journal entry", null);
    }

    @Override
    public void start(final Class digestClass)
    {
        setDeleted(digestClass, true);
        new EnhancedAsyncTask<Void, Void, Object>(null)
        {
            @Override
            public Object doInBackground(Void... params)
            {
                try
                {
                    if (getContext() != null)
                    {
                        final Dao<Journal, Long> dao = Content.get().getBaseDao(Journal.class);
                        mJournal = dao.queryForFirst(dao.queryBuilder().where().eq("_id", ModuleUri.getEntityId(mUri)).prepare());
                    }
                }
                catch (SQLException e)
                {
                    Log.d(JournalDeleteAction.class.getSimpleName(), e.getMessage());
                }
                return null;
            }
        }.executeSerial();
    }
}
