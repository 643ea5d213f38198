/*
 * Gives CareGiverSettings rows a DAO of their own type, built entirely on BaseDao. The three
 * constructors only forward their arguments.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for CareGiverSettings rows; all queries go through BaseDao.
 */
public class CareGiverSettingsDao extends BaseDao<CareGiverSettings> {

    public CareGiverSettingsDao(Class<CareGiverSettings> dataClass) throws SQLException {
        super(dataClass);
    }

    public CareGiverSettingsDao(ConnectionSource connectionSource, Class<CareGiverSettings> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Takes the table's layout from a prebuilt DatabaseTableConfig instead of deriving it from the
     * CareGiverSettings class.
     */
    public CareGiverSettingsDao(ConnectionSource connectionSource, DatabaseTableConfig<CareGiverSettings> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
