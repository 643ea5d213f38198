/*
 * Extends the ORMLite DAO so that writes can notify listeners and, for syncable DAOs, track which
 * fields changed. When mIsSyncableDao is set, create, update and createOrUpdate go through store,
 * which compares the incoming row with the stored one by reflection and sets its new, dirty and
 * dirty-field flags before saving. After a write, and only while mIsContributingToLoaderChanges is
 * set, notifyContentChange alerts DAO observers, matching loaders from a static set shared by all
 * DAOs, and per-collection content observers. SQLExceptions from the base class are rethrown
 * unwrapped through unchecked.
 */
package com.evvinex.caredroid.careapp.content;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.dao.BaseCacheModelDaoObserver;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.content.loader.OrmliteSessionListLoader;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.session.SessionManagement;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class BaseDao<T extends BaseCachedModel> extends BaseDaoImpl<T, Long> implements Cloneable {

    /**
     * JSON names that getDirtyFields never marks dirty, alongside the model's base columns.
     */
    public static final String[] IGNORE_FIELDS = {"id", "person_id"};
    /**
     * Shared by every DAO instance. The weak keys let a loader drop out once nothing else holds
     * it, with no explicit removal.
     */
    public static final Set<OrmliteLoader<?>> sActiveLoaders = Collections.newSetFromMap(new WeakHashMap<OrmliteLoader<?>, Boolean>());

    /**
     * When false, writes skip every notification.
     */
    public boolean mIsContributingToLoaderChanges;
    /**
     * When true, create, update and createOrUpdate route through store, and content observers may
     * be registered.
     */
    public boolean mIsSyncableDao;

    /**
     * Holds one weak observer per collection id; registering the same id again replaces the
     * earlier one.
     */
    public final Map<Long, WeakReference<ContentObserver>> mContentObservers = new HashMap<Long, WeakReference<ContentObserver>>();
    public final Set<BaseCacheModelDaoObserver> mDaoObservers = new HashSet<BaseCacheModelDaoObserver>();

    public BaseDao(Class<T> tClass) throws SQLException {
        super(tClass);
    }

    public static int booleanCompareTo(Boolean lhs, Boolean rhs) {
        // A null Boolean counts as false, so null and false compare equal and are not a change.
        Boolean l = null != lhs ? lhs : false;
        Boolean r = null != rhs ? rhs : false;
        return (l).compareTo(r);
    }

    /**
     * Compares one field's two values by its declared type and returns 0 when they count as equal.
     * Types other than String, boolean, int and long are compared by their JSON form in strict
     * mode. In non-strict mode such a pair gives -1 unless both values are null, so the field is
     * always reported as changed; for example, a List field holding equal lists gives -1 unless
     * strict.
     */
    public static int compareFieldValue(Field field, Object lhs, Object rhs, boolean strict) {
        final Class cname = field.getType();
        if (lhs == null && rhs == null) {
            /* Assume equality */
            return 0;
        } else if (cname == String.class) {
            return stringCompareTo((String) lhs, (String) rhs);
        } else if (cname == boolean.class || cname == Boolean.class) {
            return booleanCompareTo((Boolean) lhs, (Boolean) rhs);
        } else if (cname == int.class || cname == Integer.class) {
            return intCompareTo((Integer) lhs, (Integer) rhs);
        } else if (cname == long.class || cname == Long.class) {
            return longCompareTo((Long) lhs, (Long) rhs);
        } else {
            return strict ? objectCompareTo(lhs, rhs) : -1;
        }
    }

    public static DirtyFields getDirtyFields(final Object fromObj, final Object toObj,
                                                    final DirtyFields dirtyFields) throws Exception {
        return getDirtyFields(fromObj, toObj, dirtyFields, false);
    }

    public static DirtyFields getDirtyFieldsExt(final Object fromObj, final Object toObj,
                                                       final DirtyFields dirtyFields) throws Exception {
        return getDirtyFields(fromObj, toObj, dirtyFields, true);
    }

    public static DirtyFields getDirtyFields(final Object fromObj, final Object toObj,
                                                     final DirtyFields dirtyFields,
                                                     final boolean strict) throws Exception {
        Class toClass = toObj.getClass(), fromClass = fromObj.getClass();
        DirtyFields newDirtyFields = DirtyFields.create();
        if (dirtyFields != null) {
            for (final String dirtyField : dirtyFields.getDirtyFields()) {
                newDirtyFields.add(dirtyField);
            }
        }
        // A subclass instance counts as a different class. The check runs after the given fields
        // are copied, and a mismatch throws a plain Exception.
        if (toClass != fromClass) throw new Exception("updateDirtyField(): Trying to compare different content type");
        for (Field f : toClass.getDeclaredFields()) {
            SerializedName serializedName = f.getAnnotation(SerializedName.class);
            if (serializedName == null) continue;
            final String fieldName = serializedName.value();
            if (isIgnoreField(fieldName) || isBaseColumn(fieldName)) continue;
            // This is needed to read private fields. lhs is the value in toObj (the new row) and
            // rhs the value in fromObj (the stored row).
            f.setAccessible(true);
            Object lhs = f.get(toObj), rhs = f.get(fromObj);
            if (compareFieldValue(f, lhs, rhs, strict) != 0) {
                /* Dirty = differ from sync object */
                newDirtyFields.add(fieldName);
            }
        }
        return newDirtyFields;
    }

    public static int intCompareTo(Integer lhs, Integer rhs) {
        // Null counts as 0, so a null Integer against 0 is not a change.
        Integer l = null != lhs ? lhs : 0;
        Integer r = null != rhs ? rhs : 0;
        return (l).compareTo(r);
    }

    /**
     * A linear scan with exact, case-sensitive matching.
     */
    public static boolean isBaseColumn(String fieldName) {
        boolean isBaseField = false;
        for (final String baseColumn : BaseCachedModel.BASE_COLUMNS) {
            if (fieldName.equals(baseColumn)) {
                isBaseField = true;
                break;
            }
        }
        return isBaseField;
    }

    public static boolean isIgnoreField(String fieldName) {
        boolean isIgnoreField = false;
        for (final String ignoreFieldName : IGNORE_FIELDS) {
            if (fieldName.equals(ignoreFieldName)) {
                isIgnoreField = true;
                break;
            }
        }
        return isIgnoreField;
    }

    public static int longCompareTo(Long lhs, Long rhs) {
        Long l = null != lhs ? lhs : 0L;
        Long r = null != rhs ? rhs : 0L;
        return (l).compareTo(r);
    }

    public static int objectCompareTo(Object lhs, Object rhs) {
        // Both values are serialized with the cache Gson and compared as text, so they count as
        // equal only when their JSON strings are identical.
        String lhsJson = GsonFactory.getCacheFactory().toJson(lhs), rhsJson = GsonFactory.getCacheFactory()
                .toJson(rhs);
        return stringCompareTo(lhsJson, rhsJson);
    }

    public BaseDao(final ConnectionSource connectionSource, final Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BaseDao(final ConnectionSource connectionSource, final DatabaseTableConfig<T> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public int create(final T data) throws SQLException {
        int result;
        if (!mIsSyncableDao) {
            result = unchecked(() -> super.create(data));
        } else {
            // A syncable DAO saves through store, which can update an existing row instead of
            // inserting, so the result is that save's changed-line count.
            result = store(data.getClass(), data).getNumLinesChanged();
        }
        if (result > 0 && mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public T createIfNotExists(final T data) {
        // Unlike create, this notifies even when the row already existed and nothing was written.
        T result = unchecked(() -> super.createIfNotExists(data));
        if (mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(final T data) {
        CreateOrUpdateStatus result;
        if (!mIsSyncableDao) {
            result = unchecked(() -> super.createOrUpdate(data));
        } else {
            // store sets the row's sync flags from the stored copy before saving.
            result = store(data.getClass(), data);
        }
        if (result.getNumLinesChanged() > 0 && mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public int delete(final Collection<T> datas) {
        // A bulk delete names no single row, so it notifies through notifyContentChanges.
        int result = unchecked(() -> super.delete(datas));
        if (result > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return result;
    }

    @Override
    public int delete(final T data) throws SQLException {
        int result;
        result = unchecked(() -> super.delete(data));
        if (result > 0 && mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public int delete(final PreparedDelete<T> perparedStatement) {
        int result = unchecked(() -> super.delete(perparedStatement));
        if (result > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return result;
    }

    @Override
    public int deleteById(final Long id) {
        int nr;
        nr = unchecked(() -> super.deleteById(id));
        if (nr > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return nr;
    }

    @Override
    public int deleteIds(final Collection<Long> ids) {
        int result = unchecked(() -> super.deleteIds(ids));
        if (result > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return result;
    }

    /**
     * Null loaders are ignored, and adding the same loader again keeps a single entry.
     */
    public void contributeToLoaderChanges(final OrmliteLoader<?> loader) {
        if (loader != null) {
            synchronized (sActiveLoaders) {
                sActiveLoaders.add(loader);
            }
        }
    }

    public OrmliteSessionListLoader<T> getSessionListLoader(final Context context, final PreparedQuery<T> query,
                                                            final boolean notifyContentChanges,
                                                            final LoaderResult.PostLoaderProcessor<List<T>> postLoaderProcessor,
                                                            final SessionManagement sessionManagement) {
        // With notifyContentChanges true, the loader joins the shared set and reloads after writes
        // by this DAO class or by classes in its mNotifyChangesOn.
        OrmliteSessionListLoader<T> loader = new OrmliteSessionListLoader<>(context, this, query, postLoaderProcessor, sessionManagement);
        if (notifyContentChanges) {
            contributeToLoaderChanges(loader);
        }
        return loader;
    }

    public OrmliteSessionListLoader<T> getSessionListLoader(final Context context, final PreparedQuery<T> query,
                                                            final boolean notifyContentChanges,
                                                            final SessionManagement sessionManagement) {
        OrmliteSessionListLoader<T> loader = new OrmliteSessionListLoader<>(context, this, query, sessionManagement);
        if (notifyContentChanges) {
            contributeToLoaderChanges(loader);
        }
        return loader;
    }

    public boolean isSyncableDao() {
        return mIsSyncableDao;
    }

    /**
     * DAO observers are notified first, whatever the flag; loaders and content observers follow
     * only while contributing. Both shared collections are copied under their locks, so the
     * callbacks run without holding them and may register or unregister in the meantime.
     */
    public void notifyContentChange(final T data) {
        /* Notify waiting DAO */
        notifyDaoObservers();
        /* Notify awaiting loaders */
        ArrayList<OrmliteLoader<?>> activeLoaders;
        synchronized (sActiveLoaders) {
            activeLoaders = new ArrayList<>(sActiveLoaders);
        }
        /* Notify awaiting observers */
        HashMap<Long, WeakReference<ContentObserver>> activeObservers;
        synchronized (mContentObservers) {
            activeObservers = new HashMap<>(mContentObservers);
        }
        if (mIsContributingToLoaderChanges) {
            for (OrmliteLoader<?> loader : activeLoaders) {
                // Reset or abandoned loaders are skipped; the weak keys drop them from the set
                // once they are collected.
                if (loader != null && !loader.isReset() && !loader.isAbandoned()) {
                    // A loader reacts when its DAO has exactly this class, or when it lists this
                    // class in mNotifyChangesOn; a DAO subclass does not pass the first test.
                    if (loader.mDao.getClass().equals(getClass())
                            || loader.mNotifyChangesOn.contains(getClass())) {
                        loader.onContentChanged();
                    }
                } else {
                    synchronized (sActiveLoaders) {
                    }
                }
            }
            // Each registered collection is called with its own id, whichever row was written.
            // Cleared references are skipped but stay in the map until unregistered.
            for (Long id : activeObservers.keySet()) {
                WeakReference<ContentObserver> refObserver = activeObservers.get(id);
                if (refObserver != null) {
                    ContentObserver observer = refObserver.get();
                    if (observer != null) {
                        observer.onContentChanged(id);
                    }
                }
            }
        }
    }

    public void notifyContentChanges() {
        notifyContentChange(null);
    }

    /**
     * Each observer is called once for every entry in observableModels equal to this DAO's data
     * class, so a class listed twice gives two calls.
     */
    public void notifyDaoObservers() {
        Set<BaseCacheModelDaoObserver> daoObservers;
        synchronized (mDaoObservers) {
            daoObservers = new HashSet<>(mDaoObservers);
        }
        for (BaseCacheModelDaoObserver observer : daoObservers) {
            for (Class observable : observer.observableModels()) {
                if (getDataClass().equals(observable)) {
                    observer.onContentChanged(getDataClass());
                }
            }
        }
    }

    /**
     * Allowed only on syncable DAOs. The DAO keeps only a weak reference, so the caller must hold
     * the observer for it to keep receiving calls.
     */
    public void registerContentObserver(long collectionId, ContentObserver delegate) {
        if (!mIsSyncableDao) {
            throw new IllegalStateException("You must use getSyncableDao to register an observer");
        }
        mContentObservers.put(collectionId, new WeakReference<>(delegate));
    }

    public void registerDaoObserver(BaseCacheModelDaoObserver observer) {
        mDaoObservers.add(observer);
    }

    public void setContributeToLoaderChanges(boolean value) {
        mIsContributingToLoaderChanges = value;
    }

    public void setSyncableDao(boolean syncableDao) {
        mIsSyncableDao = syncableDao;
    }

    public void unregisterContentObserver(long collectionId) {
        if (!mIsSyncableDao) {
            throw new IllegalStateException("You must use getSyncableDao to unregister an observer");
        }
        // Removing an id that was never registered does nothing.
        mContentObservers.remove(collectionId);
    }

    public void unregisterDaoObserver(BaseCacheModelDaoObserver observer) {
        mDaoObservers.remove(observer);
    }

    @Override
    public int update(final PreparedUpdate<T> preparedStatement) {
        int result = unchecked(() -> super.update(preparedStatement));
        if (result > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return result;
    }

    @Override
    public int update(final T data) throws SQLException {
        int result;
        if (!mIsSyncableDao) {
            result = unchecked(() -> super.update(data));
        } else {
            // This follows the same store path as create, so an update of a row with local id 0 is
            // saved as a new row.
            result = store(data.getClass(), data).getNumLinesChanged();
        }
        if (result > 0 && mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public int updateId(final T data, final Long newId) throws SQLException {
        int result;
        // Unlike update, this notifies even when no row changed, and its SQLException propagates
        // as declared.
        result = super.updateId(data, newId);
        if (mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public int updateRaw(final String statement, final String... arguments) throws SQLException {
        // A raw statement names no single row, so the notification is general.
        int result = super.updateRaw(statement, arguments);
        if (result > 0 && mIsContributingToLoaderChanges) {
            notifyContentChanges();
        }
        return result;
    }

    /**
     * Sets the row's sync flags from the stored copy and saves it through the DAO registered for
     * the row's class. A nonzero local id means the row may already be stored, so its id is copied
     * from the stored row; if that id is still empty, the row is treated as new. Otherwise it is
     * marked dirty, with the stored row's dirty fields plus each field that now differs. A local
     * id of 0 always means a new row with no dirty fields.
     */
    private CreateOrUpdateStatus store(final Class<?> rowClass, final T row) {
        try {
            BaseDao<T> baseDao = (BaseDao<T>) Content.get().getBaseDao((Class<T>) rowClass);
            try {
                if (row.getLocalId() != 0) {
                    T oldRow = baseDao.queryForId(row.getLocalId());
                    if (oldRow != null) {
                        row.setId(oldRow.getId());
                    }
                    // Example: a row that was saved locally but never given an id stays flagged as
                    // new after edits, not as dirty.
                    if (TextUtils.isEmpty(row.getId())) {
                        /* Treat it as a new row ! */
                        row.setDirtyFields(null);
                        row.setIsDirty(false);
                        row.setIsNew(true);
                    } else {
                        // oldRow is null only when no row has this local id but the row already
                        // has an id of its own; its dirty fields are then cleared while it is
                        // still marked dirty.
                        row.setDirtyFields(oldRow != null ? getDirtyFields(oldRow, row,
                                oldRow.getDirtyFields()) : null);
                        row.setIsDirty(true);
                        row.setIsNew(false);
                    }
                } else {
                    /* This is a new row, initialize its info */
                    row.setDirtyFields(null);
                    row.setIsDirty(false);
                    row.setIsNew(true);
                }
                return baseDao.createOrUpdate(row);
            } catch (Exception e) {
                // Any failure here, a class mismatch in getDirtyFields or the save itself, becomes
                // one SQLException wrapping the cause, which the outer catch rethrows unwrapped.
                throw new SQLException("Failed to generate dirty fields", e);
            }
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
    }

    /* A database call that may throw SQLException. */
    interface SqlCall<R> {
        R call() throws SQLException;
    }

    /* Runs the call and rethrows its SQLException unchanged, like store does. */
    static <R> R unchecked(SqlCall<R> call) {
        try {
            return call.call();
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
    }

    /* Rethrows a checked exception without wrapping or declaring it. */
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast is unchecked at run time, so the original exception is thrown as it is. The
        // declared return type lets callers write throw sneakyThrow(e), so the compiler sees the
        // path end.
        throw (E) thrown;
    }

    /**
     * Empty and null count as equal; otherwise null is compared as "". For example, null against
     * "b" gives "".compareTo("b"), a negative number.
     */
    public static int stringCompareTo(String lhs, String rhs) {
        return TextUtils.isEmpty(lhs) && TextUtils.isEmpty(rhs) ? 0
                : (null == lhs ? "" : lhs).compareTo(null == rhs ? "" : rhs);
    }

    @Override
    public Object clone() {
        Object clone = null;
        try {
            // Returns null instead of throwing when cloning is not supported.
            clone = super.clone();
        } catch (CloneNotSupportedException ignore) {
        }
        return clone;
    }
}
