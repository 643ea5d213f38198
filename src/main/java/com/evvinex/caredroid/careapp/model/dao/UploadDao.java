/*
 * Each constructor forwards its arguments unchanged to the matching BaseDao constructor; Upload
 * rows get exactly the operations BaseDao offers.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Upload;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Upload rows; all queries go through BaseDao.
 */
public class UploadDao extends BaseDao<Upload> {

    /**
     * No ConnectionSource is passed here; a SQLException from BaseDao's setup propagates.
     */
    public UploadDao(Class<Upload> dataClass) throws SQLException {
        super(dataClass);
    }

    public UploadDao(ConnectionSource connectionSource, Class<Upload> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The table config replaces the Upload class's annotations as ORMLite's description of the
     * table.
     */
    public UploadDao(ConnectionSource connectionSource, DatabaseTableConfig<Upload> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
