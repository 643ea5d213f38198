/*
 * Each constructor forwards its arguments unchanged to BaseDao; community Post rows get exactly
 * what BaseDao provides.
 */
package com.evvinex.caredroid.careapp.model.dao.community;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.community.Post;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Post rows; all queries go through BaseDao.
 */
public class PostDao extends BaseDao<Post> {

    /**
     * Passes no ConnectionSource; a SQLException from BaseDao's setup propagates unchanged.
     */
    public PostDao(Class<Post> dataClass) throws SQLException {
        super(dataClass);
    }

    public PostDao(ConnectionSource connectionSource, Class<Post> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The table config replaces the Post class's annotations as ORMLite's table description.
     */
    public PostDao(ConnectionSource connectionSource, DatabaseTableConfig<Post> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
