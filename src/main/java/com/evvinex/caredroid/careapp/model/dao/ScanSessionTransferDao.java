/*
 * Gives ORMLite access to ScanSessionTransfer rows through BaseDao, adding nothing to the
 * inherited operations; each constructor forwards its arguments unchanged.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class ScanSessionTransferDao extends BaseDao<ScanSessionTransfer> {
    /**
     * Takes a connection source with a prepared table configuration; the next constructor takes
     * the entity class instead, and the last takes only the class.
     */
    public ScanSessionTransferDao(ConnectionSource connectionSource, DatabaseTableConfig<ScanSessionTransfer> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    public ScanSessionTransferDao(ConnectionSource connectionSource, Class<ScanSessionTransfer> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public ScanSessionTransferDao(Class<ScanSessionTransfer> dataClass) throws SQLException {
        super(dataClass);
    }
}
