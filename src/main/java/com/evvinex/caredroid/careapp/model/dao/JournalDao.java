/*
 * The three constructors forward their arguments unchanged to BaseDao and add nothing else, so
 * Journal rows get exactly the operations BaseDao offers.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Journal;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Journal rows; all queries go through BaseDao.
 */
public class JournalDao extends BaseDao<Journal> {

    /**
     * No ConnectionSource is passed here; any SQLException thrown by BaseDao's setup reaches the
     * caller.
     */
    public JournalDao(Class<Journal> dataClass) throws SQLException {
        super(dataClass);
    }

    public JournalDao(ConnectionSource connectionSource, Class<Journal> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The table layout comes from the ORMLite DatabaseTableConfig instead of annotations.
     */
    public JournalDao(ConnectionSource connectionSource, DatabaseTableConfig<Journal> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
