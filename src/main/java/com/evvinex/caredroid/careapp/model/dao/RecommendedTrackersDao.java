/*
 * The DAO type for RecommendedTracker rows; each constructor forwards its arguments unchanged to
 * the matching BaseDao constructor and adds no fields, checks or overrides.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.RecommendedTracker;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for RecommendedTracker rows; all queries go through BaseDao.
 */
public class RecommendedTrackersDao extends BaseDao<RecommendedTracker> {

    /**
     * Gives BaseDao only the entity class and no ConnectionSource; any SQLException from its setup
     * reaches the caller.
     */
    public RecommendedTrackersDao(Class<RecommendedTracker> dataClass) throws SQLException {
        super(dataClass);
    }

    public RecommendedTrackersDao(ConnectionSource connectionSource, Class<RecommendedTracker> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * In ORMLite the DatabaseTableConfig supplies the table and column layout in place of
     * annotations.
     */
    public RecommendedTrackersDao(ConnectionSource connectionSource, DatabaseTableConfig<RecommendedTracker> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
