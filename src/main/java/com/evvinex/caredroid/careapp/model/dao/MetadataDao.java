/*
 * Gives ORMLite access to Metadata rows through BaseDao; the three constructors pass their
 * arguments straight through and no queries are added.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class MetadataDao extends BaseDao<Metadata> {

    public MetadataDao(Class<Metadata> dataClass) throws SQLException {
        super(dataClass);
    }

    public MetadataDao(ConnectionSource connectionSource, Class<Metadata> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Takes a prepared table configuration instead of the entity class, along with the connection
     * source.
     */
    public MetadataDao(ConnectionSource connectionSource, DatabaseTableConfig<Metadata> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
