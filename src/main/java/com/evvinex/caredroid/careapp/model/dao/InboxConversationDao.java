/*
 * Gives InboxConversation rows their own DAO type on top of BaseDao. Each of the three
 * constructors forwards unchanged to the matching BaseDao constructor.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for InboxConversation rows; all queries go through BaseDao.
 */
public class InboxConversationDao extends BaseDao<InboxConversation> {

    public InboxConversationDao(Class<InboxConversation> dataClass) throws SQLException {
        super(dataClass);
    }

    public InboxConversationDao(ConnectionSource connectionSource, Class<InboxConversation> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Table name and columns are taken from this DatabaseTableConfig, not derived from the
     * InboxConversation class.
     */
    public InboxConversationDao(ConnectionSource connectionSource, DatabaseTableConfig<InboxConversation> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
