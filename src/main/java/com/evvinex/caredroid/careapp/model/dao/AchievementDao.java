/*
 * Fixes BaseDao's entity type to Achievement and adds no queries of its own. Its three
 * constructors pass their arguments unchanged to BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Achievement;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Achievement rows; all queries go through BaseDao.
 */
public class AchievementDao extends BaseDao<Achievement> {

    public AchievementDao(Class<Achievement> dataClass) throws SQLException {
        super(dataClass);
    }

    public AchievementDao(ConnectionSource connectionSource, Class<Achievement> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Takes a prebuilt DatabaseTableConfig, so table and column setup come from that config rather
     * than from the entity class.
     */
    public AchievementDao(ConnectionSource connectionSource, DatabaseTableConfig<Achievement> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
