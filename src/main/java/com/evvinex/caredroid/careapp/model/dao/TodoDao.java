package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Todo;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Todo rows; all queries go through BaseDao.
 */
public class TodoDao extends BaseDao<Todo> {

    /**
     * Only the entity class is passed, with no ConnectionSource; a SQLException from BaseDao's
     * setup propagates.
     */
    public TodoDao(Class<Todo> dataClass) throws SQLException {
        super(dataClass);
    }

    public TodoDao(ConnectionSource connectionSource, Class<Todo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * In ORMLite the table config describes the table and columns instead of annotations.
     */
    public TodoDao(ConnectionSource connectionSource, DatabaseTableConfig<Todo> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
