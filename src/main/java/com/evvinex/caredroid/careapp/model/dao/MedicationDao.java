/*
 * Stores Medication rows through BaseDao and overrides createOrUpdate: when both the stored and
 * incoming rows report a reminders-link change, the incoming copy gets "is_reminders_link_changed"
 * in its dirty fields before the inherited write.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import lombok.SneakyThrows;

public class MedicationDao extends BaseDao<Medication> {

    public MedicationDao(Class<Medication> dataClass) throws SQLException {
        super(dataClass);
    }

    public MedicationDao(ConnectionSource connectionSource, Class<Medication> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public MedicationDao(ConnectionSource connectionSource, DatabaseTableConfig<Medication> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    @SneakyThrows
    public Dao.CreateOrUpdateStatus createOrUpdate(Medication inEntry) {
        // Looks the row up by local id; if none exists, the entry goes to the inherited write
        // unchanged.
        Medication storedEntry = queryForId(inEntry.getLocalId());
        if (storedEntry != null) {
            boolean inLinkChanged = inEntry.isRemindersLinkChanged();
            boolean storedLinkChanged = storedEntry.isRemindersLinkChanged();
            if (inLinkChanged && storedLinkChanged) {
                // A missing DirtyFields set is created first so the add below has a target; the
                // contains check keeps the name from being added twice.
                if (inEntry.getDirtyFields() == null)
                    inEntry.setDirtyFields(DirtyFields.create());

                if (inEntry.getDirtyFields().getDirtyFields().contains("is_reminders_link_changed") == false)
                    inEntry.getDirtyFields().add("is_reminders_link_changed");
            }
        }

        return super.createOrUpdate(inEntry);
    }
}
