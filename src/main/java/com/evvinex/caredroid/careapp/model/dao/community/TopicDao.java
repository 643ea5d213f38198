/*
 * Gives community Topic rows their own DAO type; the three constructors forward their arguments
 * unchanged to the BaseDao constructor of the same shape.
 */
package com.evvinex.caredroid.careapp.model.dao.community;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.community.Topic;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Topic rows; all queries go through BaseDao.
 */
public class TopicDao extends BaseDao<Topic> {

    /**
     * No ConnectionSource is given here; any SQLException from BaseDao's setup reaches the caller.
     */
    public TopicDao(Class<Topic> dataClass) throws SQLException {
        super(dataClass);
    }

    public TopicDao(ConnectionSource connectionSource, Class<Topic> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The DatabaseTableConfig describes the Topic table to ORMLite instead of annotations.
     */
    public TopicDao(ConnectionSource connectionSource, DatabaseTableConfig<Topic> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
