/*
 * Types BaseDao for InsurancePlan rows and adds no queries of its own. Each constructor passes its
 * arguments straight to BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for InsurancePlan rows; all queries go through BaseDao.
 */
public class InsurancePlanDao extends BaseDao<InsurancePlan> {

    public InsurancePlanDao(Class<InsurancePlan> dataClass) throws SQLException {
        super(dataClass);
    }

    public InsurancePlanDao(ConnectionSource connectionSource, Class<InsurancePlan> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Table and column setup come from the prebuilt DatabaseTableConfig rather than from the
     * InsurancePlan class.
     */
    public InsurancePlanDao(ConnectionSource connectionSource, DatabaseTableConfig<InsurancePlan> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
