/*
 * Gives AdherenceDataPoint rows their own DAO type by binding BaseDao to that entity. Each
 * constructor forwards its arguments unchanged to BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for AdherenceDataPoint rows; all queries go through BaseDao.
 */
public class AdherenceDataPointDao extends BaseDao<AdherenceDataPoint> {

    public AdherenceDataPointDao(Class<AdherenceDataPoint> dataClass) throws SQLException {
        super(dataClass);
    }

    public AdherenceDataPointDao(ConnectionSource connectionSource, Class<AdherenceDataPoint> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Here table and field setup come from the given DatabaseTableConfig instead of being read
     * from the entity class.
     */
    public AdherenceDataPointDao(ConnectionSource connectionSource, DatabaseTableConfig<AdherenceDataPoint> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
