/*
 * Gives ORMLite access to IdCard rows by passing each constructor's arguments unchanged to
 * BaseDao, adding no queries of its own.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class IdCardDao extends BaseDao<IdCard> {
    public IdCardDao(Class<IdCard> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public IdCardDao(ConnectionSource connectionSource, Class<IdCard> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * The only constructor taking a prepared DatabaseTableConfig; the other two pass the entity
     * class.
     */
    public IdCardDao(ConnectionSource connectionSource, DatabaseTableConfig<IdCard> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
