/*
 * The three constructors hand their arguments unchanged to the BaseDao constructor of the same
 * shape; nothing else is added for Person rows.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Person;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for Person rows; all queries go through BaseDao.
 */
public class PersonDao extends BaseDao<Person> {

    /**
     * No ConnectionSource is passed; a SQLException raised by BaseDao's setup propagates
     * unchanged.
     */
    public PersonDao(Class<Person> dataClass) throws SQLException {
        super(dataClass);
    }

    public PersonDao(ConnectionSource connectionSource, Class<Person> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The table config stands in for the Person class's annotations when ORMLite maps the table.
     */
    public PersonDao(ConnectionSource connectionSource, DatabaseTableConfig<Person> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
