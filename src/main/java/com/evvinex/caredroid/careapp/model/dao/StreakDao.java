/*
 * The three constructors forward their arguments unchanged to BaseDao; the class adds no fields or
 * overrides for Streak rows.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Streak;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Streak rows; all queries go through BaseDao.
 */
public class StreakDao extends BaseDao<Streak> {

    /**
     * No ConnectionSource is given; any SQLException from BaseDao's setup propagates unchanged.
     */
    public StreakDao(Class<Streak> dataClass) throws SQLException {
        super(dataClass);
    }

    public StreakDao(ConnectionSource connectionSource, Class<Streak> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The DatabaseTableConfig stands in for the Streak class's annotations in ORMLite.
     */
    public StreakDao(ConnectionSource connectionSource, DatabaseTableConfig<Streak> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
