/*
 * Clears the is_editing flag on every adherence data point, then counts rows still waiting to be
 * synced and requests a sync for each kind that has any. The database work runs regardless of the
 * context. The sync requests need the context to still be reachable through the weak reference.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * Task that clears the editing flag on adherence data and triggers a sync for unsynced adherence and medication data
 */
public final class AdherenceSyncCheckTask implements RunnableExt {

    /**
     * Weak, so a pending task does not keep the context alive; if it has been collected, run skips
     * the sync requests.
     */
    public WeakReference<Context> mContextRef;
    public final Uri              mUri;

    public AdherenceSyncCheckTask(Context context, Uri uri) {
        mContextRef = new WeakReference<>(context);
        mUri = uri;
    }

    @Override
    public void run() throws SQLException {
        Content content = Content.get();
        BaseDaoImpl dao = (AdherenceDataPointDao) content.getSyncableDao(AdherenceDataPoint.class, true);
        UpdateBuilder updateBuilder = dao.updateBuilder();
        // The update builder has no where clause, so every row in the table is changed, not only
        // this person's.
        updateBuilder.updateColumnValue("is_editing", false);
        updateBuilder.update();
        // A row counts as unsynced when it is new, dirty or deleted.
        long unsyncedRows = dao.queryBuilder().where().eq("is_new", true).or().eq("is_dirty", true).or().eq("is_deleted", true).countOf();
        long unsyncedMeds = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_dirty", true).countOf();

        Context context = mContextRef.get();
        if (context != null) {
            if (unsyncedRows > 0) {
                // 24 is the same value Config reports as the adherence content type.
                UiUtils.sync(context, ModuleUri.getPersonId(mUri), new Integer[]{24, 34});
            }
            if (unsyncedMeds > 0) {
                UiUtils.sync(context, ModuleUri.getPersonId(mUri), new Integer[]{2});
            }
        }
    }
}
