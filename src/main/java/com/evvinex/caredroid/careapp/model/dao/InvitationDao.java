/*
 * Exists only to give Invitation rows their own DAO type; each constructor forwards its arguments
 * unchanged to the BaseDao constructor of the same shape.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Invitation rows; all queries go through BaseDao.
 */
public class InvitationDao extends BaseDao<Invitation> {

    /**
     * Passes only the entity class and no ConnectionSource; a SQLException from BaseDao's setup
     * propagates.
     */
    public InvitationDao(Class<Invitation> dataClass) throws SQLException {
        super(dataClass);
    }

    public InvitationDao(ConnectionSource connectionSource, Class<Invitation> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The table config stands in for the annotations of Invitation when ORMLite maps the table.
     */
    public InvitationDao(ConnectionSource connectionSource, DatabaseTableConfig<Invitation> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
