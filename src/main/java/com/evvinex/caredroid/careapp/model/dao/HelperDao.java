/*
 * Binds BaseDao to Helper and adds no queries; its constructors forward their arguments to BaseDao
 * unchanged.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Helper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Helper rows; all queries go through BaseDao.
 */
public class HelperDao extends BaseDao<Helper> {

    public HelperDao(Class<Helper> dataClass) throws SQLException {
        super(dataClass);
    }

    public HelperDao(ConnectionSource connectionSource, Class<Helper> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The table layout comes from the prebuilt DatabaseTableConfig rather than from annotations on
     * Helper.
     */
    public HelperDao(ConnectionSource connectionSource, DatabaseTableConfig<Helper> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
