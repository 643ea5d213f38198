/*
 * Binds BaseDao to Comment; the class adds nothing but constructors that forward to BaseDao
 * unchanged.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Comment;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Comment rows; all queries go through BaseDao.
 */
public class CommentDao extends BaseDao<Comment> {

    public CommentDao(Class<Comment> dataClass) throws SQLException {
        super(dataClass);
    }

    public CommentDao(ConnectionSource connectionSource, Class<Comment> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The table and column setup come from the supplied DatabaseTableConfig, not from the Comment
     * class.
     */
    public CommentDao(ConnectionSource connectionSource, DatabaseTableConfig<Comment> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
