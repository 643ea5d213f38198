/*
 * Gives ORMLite access to Measurement rows from the trackers model through BaseDao, with no
 * behaviour beyond the inherited operations.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class MeasurementDao extends BaseDao<Measurement> {

    /**
     * Passes only the entity class; the other two constructors also supply a ConnectionSource,
     * with either the class or a table configuration.
     */
    public MeasurementDao(Class<Measurement> dataClass) throws SQLException {
        super(dataClass);
    }

    public MeasurementDao(ConnectionSource connectionSource, Class<Measurement> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public MeasurementDao(ConnectionSource connectionSource, DatabaseTableConfig<Measurement> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
