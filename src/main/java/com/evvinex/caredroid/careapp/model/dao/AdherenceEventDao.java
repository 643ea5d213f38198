/*
 * Binds BaseDao to AdherenceEvent and adds nothing beyond three forwarding constructors, one per
 * BaseDao constructor shape.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for AdherenceEvent rows; all queries go through BaseDao.
 */
public class AdherenceEventDao extends BaseDao<AdherenceEvent> {

    public AdherenceEventDao(Class<AdherenceEvent> dataClass) throws SQLException {
        super(dataClass);
    }

    public AdherenceEventDao(ConnectionSource connectionSource, Class<AdherenceEvent> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The table layout comes from the supplied DatabaseTableConfig, not from annotations on
     * AdherenceEvent.
     */
    public AdherenceEventDao(ConnectionSource connectionSource, DatabaseTableConfig<AdherenceEvent> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
