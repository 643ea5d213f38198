/*
 * Adds no behaviour for CommunityNotification rows: the three constructors forward their arguments
 * unchanged to the BaseDao constructor of the same shape, so every query and write is BaseDao's.
 */
package com.evvinex.caredroid.careapp.model.dao.community;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.community.CommunityNotification;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for CommunityNotification rows; all queries go through BaseDao.
 */
public class CommunityNotificationDao extends BaseDao<CommunityNotification> {

    /**
     * No ConnectionSource is passed; a SQLException raised during BaseDao's setup propagates
     * unchanged.
     */
    public CommunityNotificationDao(Class<CommunityNotification> dataClass) throws SQLException {
        super(dataClass);
    }

    public CommunityNotificationDao(ConnectionSource connectionSource, Class<CommunityNotification> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The DatabaseTableConfig stands in for the CommunityNotification class's annotations when
     * ORMLite maps the table.
     */
    public CommunityNotificationDao(ConnectionSource connectionSource, DatabaseTableConfig<CommunityNotification> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
