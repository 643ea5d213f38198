/*
 * Adds no behaviour for Sample rows: each of the three constructors forwards its arguments
 * unchanged to BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Sample;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Sample rows; all queries go through BaseDao.
 */
public class SampleDao extends BaseDao<Sample> {

    /**
     * No ConnectionSource is passed here; a SQLException from BaseDao's setup propagates
     * unchanged.
     */
    public SampleDao(Class<Sample> dataClass) throws SQLException {
        super(dataClass);
    }

    public SampleDao(ConnectionSource connectionSource, Class<Sample> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The DatabaseTableConfig replaces the Sample class's annotations as ORMLite's table
     * description.
     */
    public SampleDao(ConnectionSource connectionSource, DatabaseTableConfig<Sample> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
