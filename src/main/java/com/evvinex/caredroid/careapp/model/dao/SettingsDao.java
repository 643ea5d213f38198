/*
 * Each constructor forwards its arguments unchanged to the matching BaseDao constructor; Settings
 * rows get exactly what BaseDao provides and nothing more.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Settings;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Settings rows; all queries go through BaseDao.
 */
public class SettingsDao extends BaseDao<Settings> {

    /**
     * Passes no ConnectionSource; a SQLException raised during BaseDao's setup reaches the caller.
     */
    public SettingsDao(Class<Settings> dataClass) throws SQLException {
        super(dataClass);
    }

    public SettingsDao(ConnectionSource connectionSource, Class<Settings> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The table config gives ORMLite the layout of the Settings table in place of annotations.
     */
    public SettingsDao(ConnectionSource connectionSource, DatabaseTableConfig<Settings> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
