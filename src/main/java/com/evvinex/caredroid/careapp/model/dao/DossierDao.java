/*
 * Types BaseDao for Dossier rows; all behaviour is inherited, and the constructors pass their
 * arguments straight through.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Dossier rows; all queries go through BaseDao.
 */
public class DossierDao extends BaseDao<Dossier> {

    public DossierDao(Class<Dossier> dataClass) throws SQLException {
        super(dataClass);
    }

    public DossierDao(ConnectionSource connectionSource, Class<Dossier> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Uses the given DatabaseTableConfig for table and column setup instead of reading the Dossier
     * class.
     */
    public DossierDao(ConnectionSource connectionSource, DatabaseTableConfig<Dossier> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
