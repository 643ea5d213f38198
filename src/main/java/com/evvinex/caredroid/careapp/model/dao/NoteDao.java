/*
 * Each constructor forwards its arguments unchanged to the matching BaseDao constructor; the class
 * has no fields or overrides of its own for Note rows.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Note;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Note rows; all queries go through BaseDao.
 */
public class NoteDao extends BaseDao<Note> {

    /**
     * No ConnectionSource is given here; a SQLException from BaseDao's setup propagates.
     */
    public NoteDao(Class<Note> dataClass) throws SQLException {
        super(dataClass);
    }

    public NoteDao(ConnectionSource connectionSource, Class<Note> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The table config replaces the Note class's annotations as ORMLite's description of the
     * table.
     */
    public NoteDao(ConnectionSource connectionSource, DatabaseTableConfig<Note> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
