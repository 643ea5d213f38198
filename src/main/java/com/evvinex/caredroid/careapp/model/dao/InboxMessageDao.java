/*
 * Binds BaseDao to InboxMessage; every query comes from BaseDao, and the constructors only forward
 * their arguments.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for InboxMessage rows; all queries go through BaseDao.
 */
public class InboxMessageDao extends BaseDao<InboxMessage> {

    public InboxMessageDao(Class<InboxMessage> dataClass) throws SQLException {
        super(dataClass);
    }

    public InboxMessageDao(ConnectionSource connectionSource, Class<InboxMessage> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Uses the supplied DatabaseTableConfig for the table and its fields instead of reading the
     * InboxMessage class.
     */
    public InboxMessageDao(ConnectionSource connectionSource, DatabaseTableConfig<InboxMessage> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
