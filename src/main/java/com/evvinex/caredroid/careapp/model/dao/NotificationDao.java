/*
 * Gives Notification rows their own DAO type with no added behaviour; the three constructors
 * forward their arguments unchanged to BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Notification;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Notification rows; all queries go through BaseDao.
 */
public class NotificationDao extends BaseDao<Notification> {

    /**
     * Passes only the entity class, with no ConnectionSource; any SQLException from BaseDao's
     * setup reaches the caller.
     */
    public NotificationDao(Class<Notification> dataClass) throws SQLException {
        super(dataClass);
    }

    public NotificationDao(ConnectionSource connectionSource, Class<Notification> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * In ORMLite the DatabaseTableConfig describes the table and its fields instead of
     * annotations.
     */
    public NotificationDao(ConnectionSource connectionSource, DatabaseTableConfig<Notification> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
