/*
 * Gives SampleReminder rows their own DAO type; the three constructors forward their arguments
 * unchanged to the BaseDao constructor that takes the same ones.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for SampleReminder rows; all queries go through BaseDao.
 */
public class SampleReminderDao extends BaseDao<SampleReminder> {

    /**
     * Only the entity class is passed, with no ConnectionSource; any SQLException from BaseDao's
     * setup propagates.
     */
    public SampleReminderDao(Class<SampleReminder> dataClass) throws SQLException {
        super(dataClass);
    }

    public SampleReminderDao(ConnectionSource connectionSource, Class<SampleReminder> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * In ORMLite a DatabaseTableConfig describes the table and its columns instead of the
     * annotations.
     */
    public SampleReminderDao(ConnectionSource connectionSource, DatabaseTableConfig<SampleReminder> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
