package com.evvinex.caredroid.careapp.content.utils;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class OrmLiteUtils {

    /**
     * Query for a single item from the database by a long column value
     * @param clazz The class type to return
     * @param whereColumnName the column to query on
     * @param id the value to query for
     * @param <T> The model the dao holds
     * @return the model, T
     */
    public static <T extends BaseCachedModel> T queryBy(Class<T> clazz, String whereColumnName, long id) throws SQLException {
        // Returns the first match or null if none; with more than one match, which row comes first
        // is unspecified.
        return query(Content.get().getBaseDao(clazz), whereColumnName, id);
    }

    /**
     * Query for a single item from the database
     * @param clazz The class type to return
     * @param idField the id field to query on
     * @param id The id you are looking for
     * @param <T> The model the dao holds
     * @return the model, T
     */
    public static <T extends BaseCachedModel> T queryById(Class<T> clazz, String idField, Object id) throws SQLException {
        return query(Content.get().getBaseDao(clazz), idField, id);
    }

    /**
     * The long overload matches the local "_id" column, and the String overload below matches the
     * "id" column. SQLException is rethrown unchecked.
     */
    public static Person queryPersonById(long id) {
        try {
            return query(Content.get().getBaseDao(Person.class), "_id", id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static Person queryPersonById(String id) {
        try {
            return query(Content.get().getBaseDao(Person.class), "id", id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends BaseCachedModel, D extends BaseDao<T>> T query(D dao, String idField, Object id) throws SQLException {
        final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq(idField, id);
        // queryForFirst yields null when no row matches idField = id.
        return dao.queryForFirst(queryBuilder.prepare());
    }

    public static <T extends BaseCachedModel> T query(Content content, Class<T> clazz, String idField, Object id) throws SQLException {
        return query(content.getBaseDao(clazz), idField, id);
    }

}
