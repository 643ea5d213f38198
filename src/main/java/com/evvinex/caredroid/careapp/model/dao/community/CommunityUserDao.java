/*
 * The DAO type for CommunityUser rows; each constructor hands its arguments unchanged to the
 * matching BaseDao constructor and adds nothing else.
 */
package com.evvinex.caredroid.careapp.model.dao.community;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.community.CommunityUser;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for CommunityUser rows; all queries go through BaseDao.
 */
public class CommunityUserDao extends BaseDao<CommunityUser> {

    /**
     * Only the entity class is passed, with no ConnectionSource; any SQLException from BaseDao's
     * setup reaches the caller.
     */
    public CommunityUserDao(Class<CommunityUser> dataClass) throws SQLException {
        super(dataClass);
    }

    public CommunityUserDao(ConnectionSource connectionSource, Class<CommunityUser> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * In ORMLite a DatabaseTableConfig supplies the table and column layout in place of
     * annotations.
     */
    public CommunityUserDao(ConnectionSource connectionSource, DatabaseTableConfig<CommunityUser> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
