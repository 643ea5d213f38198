/*
 * Gives community Category rows their own DAO type; each of the three constructors forwards its
 * arguments unchanged to BaseDao and adds no fields or overrides.
 */
package com.evvinex.caredroid.careapp.model.dao.community;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.community.Category;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Category rows; all queries go through BaseDao.
 */
public class CategoryDao extends BaseDao<Category> {

    /**
     * Gives BaseDao only the entity class and no ConnectionSource; any SQLException from its setup
     * reaches the caller.
     */
    public CategoryDao(Class<Category> dataClass) throws SQLException {
        super(dataClass);
    }

    public CategoryDao(ConnectionSource connectionSource, Class<Category> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * In ORMLite the DatabaseTableConfig names the table and its columns instead of the
     * annotations.
     */
    public CategoryDao(ConnectionSource connectionSource, DatabaseTableConfig<Category> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
