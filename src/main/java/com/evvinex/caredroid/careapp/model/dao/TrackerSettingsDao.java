/*
 * Adds no behaviour for TrackerSettings rows: the three constructors hand their arguments
 * unchanged to the BaseDao constructor that takes the same ones.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.TrackerSettings;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for TrackerSettings rows; all queries go through BaseDao.
 */
public class TrackerSettingsDao extends BaseDao<TrackerSettings> {

    /**
     * Passes no ConnectionSource; any SQLException thrown while BaseDao sets up reaches the caller
     * unchanged.
     */
    public TrackerSettingsDao(Class<TrackerSettings> dataClass) throws SQLException {
        super(dataClass);
    }

    public TrackerSettingsDao(ConnectionSource connectionSource, Class<TrackerSettings> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The DatabaseTableConfig gives ORMLite the table and column layout in place of the class's
     * annotations.
     */
    public TrackerSettingsDao(ConnectionSource connectionSource, DatabaseTableConfig<TrackerSettings> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
