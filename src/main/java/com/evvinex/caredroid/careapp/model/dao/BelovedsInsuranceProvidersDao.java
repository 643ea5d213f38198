/*
 * Types BaseDao for BelovedsInsuranceProviders rows; every query and write comes from BaseDao, and
 * the constructors only forward.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for BelovedsInsuranceProviders rows; all queries go through BaseDao.
 */
public class BelovedsInsuranceProvidersDao extends BaseDao<BelovedsInsuranceProviders> {

    /**
     * Only the entity class is given; no connection source is passed at this point.
     */
    public BelovedsInsuranceProvidersDao(Class<BelovedsInsuranceProviders> dataClass) throws SQLException {
        super(dataClass);
    }

    public BelovedsInsuranceProvidersDao(ConnectionSource connectionSource, Class<BelovedsInsuranceProviders> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Uses a prebuilt DatabaseTableConfig for the table and its columns instead of reading them
     * from the entity class.
     */
    public BelovedsInsuranceProvidersDao(ConnectionSource connectionSource, DatabaseTableConfig<BelovedsInsuranceProviders> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
