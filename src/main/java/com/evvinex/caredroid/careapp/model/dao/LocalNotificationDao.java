/*
 * Gives LocalNotification rows their own DAO type; each constructor forwards its arguments
 * unchanged to the BaseDao constructor that takes the same ones, adding no fields or overrides.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for LocalNotification rows; all queries go through BaseDao.
 */
public class LocalNotificationDao extends BaseDao<LocalNotification> {

    /**
     * Only the entity class is passed and no ConnectionSource; a SQLException from BaseDao's setup
     * propagates.
     */
    public LocalNotificationDao(Class<LocalNotification> dataClass) throws SQLException {
        super(dataClass);
    }

    public LocalNotificationDao(ConnectionSource connectionSource, Class<LocalNotification> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * In ORMLite the DatabaseTableConfig names the table and columns instead of the class's
     * annotations.
     */
    public LocalNotificationDao(ConnectionSource connectionSource, DatabaseTableConfig<LocalNotification> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
