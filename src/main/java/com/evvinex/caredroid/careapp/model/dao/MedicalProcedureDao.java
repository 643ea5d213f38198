/*
 * Adds nothing to BaseDao for MedicalProcedure rows: each of the three constructors forwards its
 * arguments unchanged to the BaseDao constructor of the same shape.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.MedicalProcedure;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for MedicalProcedure rows; all queries go through BaseDao.
 */
public class MedicalProcedureDao extends BaseDao<MedicalProcedure> {

    /**
     * Passes no ConnectionSource; any SQLException from BaseDao's setup reaches the caller
     * unchanged.
     */
    public MedicalProcedureDao(Class<MedicalProcedure> dataClass) throws SQLException {
        super(dataClass);
    }

    public MedicalProcedureDao(ConnectionSource connectionSource, Class<MedicalProcedure> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The DatabaseTableConfig gives ORMLite the table and column layout in place of the class's
     * annotations.
     */
    public MedicalProcedureDao(ConnectionSource connectionSource, DatabaseTableConfig<MedicalProcedure> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
