/*
 * Each of the three constructors hands its arguments unchanged to the matching BaseDao constructor
 * and adds no state, checks or overrides, so all behaviour for InsuranceProviders rows comes from
 * BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.InsuranceProviders;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for InsuranceProviders rows; all queries go through BaseDao.
 */
public class InsuranceProvidersDao extends BaseDao<InsuranceProviders> {

    /**
     * Gives BaseDao no ConnectionSource; any SQLException raised during BaseDao's setup reaches
     * the caller unchanged.
     */
    public InsuranceProvidersDao(Class<InsuranceProviders> dataClass) throws SQLException {
        super(dataClass);
    }

    public InsuranceProvidersDao(ConnectionSource connectionSource, Class<InsuranceProviders> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * In ORMLite a DatabaseTableConfig describes the table and its columns in place of the entity
     * class's annotations.
     */
    public InsuranceProvidersDao(ConnectionSource connectionSource, DatabaseTableConfig<InsuranceProviders> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
