/*
 * Binds BaseDao to CalendarEvent and adds no queries of its own. Each constructor hands its
 * arguments to BaseDao as they are.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Data access for CalendarEvent rows; all queries go through BaseDao.
 */
public class CalendarEventDao extends BaseDao<CalendarEvent> {

    public CalendarEventDao(Class<CalendarEvent> dataClass) throws SQLException {
        super(dataClass);
    }

    public CalendarEventDao(ConnectionSource connectionSource, Class<CalendarEvent> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Table name and columns come from the given DatabaseTableConfig rather than from the
     * CalendarEvent class.
     */
    public CalendarEventDao(ConnectionSource connectionSource, DatabaseTableConfig<CalendarEvent> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
