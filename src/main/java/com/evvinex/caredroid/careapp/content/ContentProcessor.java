package com.evvinex.caredroid.careapp.content;

import androidx.core.util.Pair;

import com.evvinex.caredroid.careapp.model.Reference;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentProcessor {

    public static class ParseList extends StaleRefs {
        public static final long serialVersionUID = 4729947817274710543L;
    }

    public interface ForceMergeCallback<T extends BaseCachedModel> extends MergeCallback<T> {

        public long localIdForMerge();

    }

    public interface MergeCallback<T extends BaseCachedModel> {

        public abstract String[] columnsForMerge();

        public void merge(T existingModel, T dataModel);

    }

    /**
     * This represents a collections of references remaining after a collection has been parsed
     * Stale ID's with mapped values of local ID.
     */
    public static class StaleRefs extends HashMap<String, Long> {
        public static final long serialVersionUID = -7453049454511449789L;

        /**
         * Entries from the argument overwrite existing entries that have the same server id.
         */
        public void concatenate(StaleRefs staleRefs) {
            for (Map.Entry<String, Long> entry : staleRefs.entrySet()) {
                this.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Looks up the cached row a parsed model should merge into, or returns null when none exists.
     * Only the base columns plus any columns the merge callback asks for are loaded, so the
     * returned row is partial and must not be written back as a whole.
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> T isExists(D dao, T model, MergeCallback<T> mergeCallback) {
        final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS);
        if (mergeCallback != null) {
            queryBuilder.selectColumns(mergeCallback.columnsForMerge());
        }
        // A force-merge callback can pin the match to a known local "_id". A local ID of 0 means
        // none is pinned, and the lookup falls back to the server "id" like the plain path.
        if (mergeCallback instanceof ForceMergeCallback<?>) {
            ForceMergeCallback<?> forceMergeCallback = (ForceMergeCallback<?>) mergeCallback;
            long forcedLocalID = forceMergeCallback.localIdForMerge();
            if (forcedLocalID != 0) {
                BaseDao.unchecked(() -> queryBuilder.where().eq("_id", forcedLocalID));
            } else {
                BaseDao.unchecked(() -> queryBuilder.where().eq("id", model.getId()));
            }
        } else {
            BaseDao.unchecked(() -> queryBuilder.where().eq("id", model.getId()));
        }
        return BaseDao.unchecked(() -> dao.queryForFirst(queryBuilder.prepare()));
    }

    /**
     * <p>
     * Base handle for models, with an existing {@link Reference} this will create or update a {@link BaseCachedModel} in the cache.
     * </p>
     * 
     * @param dao Data Access Object for model, caller must call <code>content.getBaseDao(modelClass)</code>
     * @param model {@link BaseCachedModel} to be added to cache, ID is stored from this object
     * @param localLongForReferenceForUpdate Local ID that is being updated, if known by caller it is added to DB and returned in
     *            {@link Reference}
     * @return A local id value wrapped as {@link Reference}
     */

    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference handle(D dao, T model, long localLongForReferenceForUpdate,
            MergeCallback<T> mergeCallback) throws SQLException {
        Reference reference = null;
        boolean handleForced = mergeCallback instanceof ForceMergeCallback<?>;
        // A forced merge always goes through the lookup path, even when the caller passed a local
        // ID, because the callback's own local ID decides which row is matched.
        if (localLongForReferenceForUpdate == 0 || handleForced) {
            reference = handle(null, dao, model, mergeCallback);
        } else {
            // There is a local ID, so we assume this is being used as an update
            model.setLocalId(localLongForReferenceForUpdate);
            dao.update(model);
            reference = Reference.createForUpdate(localLongForReferenceForUpdate);
        }
        return reference;
    }

    /**
     * If we have been given a local ID for a call, the stored model with that ID is updated, otherwise the model is created or updated.
     * 
     * @param dao Data Access Object for model, caller must call <code>content.getBaseDao(modelClass)</code>
     * @param model {@link BaseCachedModel} to be added to cache, ID is stored from this object
     * @param localLongForReferenceForUpdate Local ID that is being updated, if known by caller it is added to DB and returned in
     *            {@link Reference}
     * @return A local id value wrapped as {@link Reference}
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference handle(D dao, T model, long localLongForReferenceForUpdate) throws SQLException {
        return handle(dao, model, localLongForReferenceForUpdate, null);
    }

    /**
     * <p>
     * Base handle for models, with an existing {@link Reference} this will create or update a {@link BaseCachedModel} in the cache.
     * </p>
     * 
     * @param dao Data Access Object for model, caller must call <code>content.getBaseDao(modelClass)</code>
     * @param model {@link BaseCachedModel} to be added to cache, ID is stored from this object
     * @return {@link Reference} for the cached item returned
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference handle(D dao, T model) throws SQLException {
        return handle(null, dao, model, null);
    }

    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference handle(D dao, T model, MergeCallback<T> mergeCallback) throws SQLException {
        return handle(null, dao, model, mergeCallback);
    }

    /**
     * Attaches a child model to its parent, creating a placeholder parent when none is cached. A
     * non-zero formId marks an update of the row whose formIdColumn equals formId. If no such row
     * exists, nothing is written, yet an update reference is still returned.
     */
    public static <P extends BaseCachedModel, T extends BaseCachedModel, PDAO extends BaseDao<P>, D extends BaseDao<T>> Reference handle(PDAO parentDao,
            Class<P> parentModelClass, String parentId, D dao, T model, String formIdColumn, long formId) throws SQLException {
        final Reference parentReference;
        parentReference = resolveParentReference(parentModelClass, parentDao, parentId);
        Reference reference;
        // A formId of 0 means there is no form row to target, so the usual create-or-update by
        // server id applies.
        if (formId == 0) {
            reference = handle(parentReference, dao, model, null);
        } else {
            // There is a local ID, so we assume this is being used as an update
            reference = Reference.createForUpdate(formId);

            final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(formIdColumn, formId);
            final T storedValue = dao.queryForFirst(queryBuilder.prepare());

            if (storedValue != null) {
                model.setLocalId(storedValue.getLocalId());
                model.setParent(parentReference); // In case it got re-assigned
                dao.update(model);
            }
        }

        return reference;
    }

    /**
     * Creates the row when no match exists, otherwise updates it. The update is skipped when both
     * versions are equal and the incoming version is non-null. A null incoming version always
     * counts as changed, so the row is rewritten.
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference handle(Reference parentRef, D dao, T modelToCreate, MergeCallback<T> mergeCallback) throws SQLException {
        final T existingModel = isExists(dao, modelToCreate, mergeCallback);
        // The parent is set before both create and update, so a null parentRef clears any parent
        // already stored on a row that gets rewritten.
        modelToCreate.setParent(parentRef);
        final Reference reference;
        if (existingModel == null) {
            dao.create(modelToCreate);
            reference = Reference.create(modelToCreate.getLocalId());
        } else {
            reference = Reference.createForUpdate(existingModel.getLocalId());
            final String modelToCreateVersion = modelToCreate.getVersion();
            boolean isSameContent = false;
            if (modelToCreateVersion != null) {
                isSameContent = modelToCreateVersion.equals(existingModel.getVersion());
            }
            if (!isSameContent) {
                if (mergeCallback != null) {
                    // The merge runs before the update so the callback can copy values from the
                    // partially loaded existing row into the incoming model. Without it, those
                    // columns are overwritten by the incoming values.
                    mergeCallback.merge(existingModel, modelToCreate);
                }
                // The incoming model carries no local ID of its own, so the matched row's ID is
                // copied in to make the update hit that row.
                modelToCreate.setLocalId(reference.getLocalId());
                dao.update(modelToCreate);

            }
        }
        return reference;
    }

    /**
     * Handles parent's reference for children's models
     * 
     * @param parentModelClass Parent model class, to allow a create, uses the <code>String</code> constructor
     * @param parentDao Data Access Object for parent model, caller must call <code>content.getBaseDao(modelClass)</code>
     * @param parentId Unique ID of the parent entry, final constructor argument for parent's model initialization.
     * @return A {@link Reference} to the parent
     * @throws SQLException If there isn't an exising parent, and attempt to create one results in this exception, chained.
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference resolveParentReference(Class<T> parentModelClass, D parentDao,
            String parentId) throws SQLException {
        // Looks up the parent by server id. A missing parent, or one stored with local ID 0 while
        // an id is given, triggers creation of a placeholder built through the parent class's
        // single-String constructor.
        Reference parentRef;
        final QueryBuilder<T, Long> parentBuilder = parentDao.queryBuilder();
        parentBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS).where().eq("id", parentId);
        final T existingParent = parentDao.queryForFirst(parentBuilder.prepare());
        final long parentIdLong;
        if (existingParent == null || (existingParent.getLocalId() == 0 && parentId != null)) {
            // We'll create a virtual parent for now
            try {
                Constructor<T> constructor = parentModelClass.getConstructor(String.class);
                final T parentToCreate = constructor.newInstance(parentId);
                // The placeholder's JSON form is stored as its content version. When the real
                // parent arrives later with a different version, handle sees changed content and
                // overwrites the placeholder.
                final String parentVersion = GsonFactory.getCacheFactory().toJson(parentToCreate, parentModelClass);
                parentToCreate.setContentVersion(parentVersion);

                parentRef = handle(parentDao, parentToCreate);
            } catch (Exception e) {
                throw new SQLException("Error while building virtual parent reference.", e);
            }
        } else {
            parentIdLong = existingParent.getLocalId();
            parentRef = Reference.createForUpdate(parentIdLong);
        }
        return parentRef;
    }

    /**
     * Helper to clean up REST status.
     * 
     * @param content Application content reference
     * @param modelClass Model for this DAO
     * @param model Model to update
     * @param throwable Throwable object on failure
     * @param errorInternal Internal application's Error code
     */
    public static <T extends BaseCachedModel> void updateRestStatus(Content content, Class<T> modelClass, BaseCachedModel model, Exception throwable,
            int errorInternal) {
        // Only server errors carry a RestStatus. Any other exception leaves the model and the
        // database unchanged.
        if (throwable instanceof ServerException) {
            RestStatus restStatus = ((ServerException) throwable).mRestStatus;
            // An internal code of 1 keeps whatever internal code the server status already
            // carries.
            if (errorInternal != 1) {
                restStatus.setInternalErrorCode(errorInternal);
            }
            model.setRestStatus(restStatus);

            // Only the rest_status column of the row with this local ID is written, so other
            // columns stay as they are.
            final UpdateBuilder<T, Long> dataDao = content.getBaseDao(modelClass).updateBuilder();
            BaseDao.unchecked(() -> dataDao.updateColumnValue("rest_status", restStatus).where().eq("_id", model.getLocalId()));
            content.getBaseDao(modelClass).update(BaseDao.unchecked(dataDao::prepare));
        }
    }

    /**
     * Helper to retrieve stale reference nodes for DB clean up.
     * 
     * @param content Application content
     * @param modelClass Parsed class
     * @param parentIdColumnName Parent reference column
     * @param parentLocalId Parent local ID
     * @return An iterable object of server ID to local ID map.
     */
    public static <T extends BaseCachedModel> StaleRefs getStaleRefs(Content content, Class<T> modelClass, String parentIdColumnName, long parentLocalId) {
        final QueryBuilder<T, Long> queryBuilder = content.getBaseDao(modelClass).queryBuilder();
        // Rows without a server id are excluded, so local-only rows are never collected as stale
        // and deleted.
        BaseDao.unchecked(() -> queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS).where().eq(parentIdColumnName, parentLocalId).and().isNotNull("id"));
        return getStaleRefs(content, modelClass, BaseDao.unchecked(queryBuilder::prepare));
    }

    /**
     * An IN clause on String column types is limited in SQLite, values are passed as select arguments.
     * 
     * @param content Application content
     * @param modelClass Parsed class
     * @param parentColumnName Parent reference column
     * @param parentLocalId Parent local ID
     * @param inColumnName Column matched against the given values
     * @param inValues Values for the IN clause
     * @return An iterable object of server ID to local ID map.
     */
    public static <T extends BaseCachedModel, VALUE> StaleRefs getStaleRefsInCollectionSafe(Content content, Class<T> modelClass, String parentColumnName,
            long parentLocalId, String inColumnName, List<VALUE> inValues) {
        // Each value is bound as a select argument rather than inlined into the SQL. An empty list
        // yields an empty IN clause.
        final List<SelectArg> selectArgList = new ArrayList<SelectArg>();
        for (VALUE value : inValues) {
            selectArgList.add(new SelectArg(value));
        }
        final QueryBuilder<T, Long> queryBuilder = content.getBaseDao(modelClass).queryBuilder();
        BaseDao.unchecked(() -> queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS).where().in(inColumnName, selectArgList).and().eq(parentColumnName, parentLocalId).and()
                .isNotNull("id"));
        return getStaleRefs(content, modelClass, BaseDao.unchecked(queryBuilder::prepare));
    }

    /**
     * Helper to retrieve stale reference nodes for DB clean up.
     * 
     * @param content Application content
     * @param modelClass Parsed class
     * @param parentIdColumnName Parent reference column
     * @param parentLocalId Parent local ID
     * @param args Additional reference arguments to lookup
     * @return An iterable object of server ID to local ID map.
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T extends BaseCachedModel> StaleRefs getStaleRefsWithinRange(Content content, Class<T> modelClass, String parentIdColumnName,
            long parentLocalId, String columnName1, Comparable<?> comparable1, String columnName2, Comparable<?> comparable2,
            Pair<String, Object>... args) {
        final QueryBuilder<T, Long> queryBuilder = content.getBaseDao(modelClass).queryBuilder();
        final Where<T, Long> where = queryBuilder.where();
        queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS);
        BaseDao.unchecked(() -> where.ge(columnName1, (Comparable<Object>) comparable1).and().le(columnName2, (Comparable<Object>) comparable2).and()
                .eq(parentIdColumnName, parentLocalId).and().isNotNull("id"));
        if (args != null) {
            for (Pair<String, Object> pair : args) {
                BaseDao.unchecked(() -> where.and().eq(pair.first.toString(), pair.second));
            }
        }
        return getStaleRefs(content, modelClass, BaseDao.unchecked(queryBuilder::prepare));
    }

    public static <T extends BaseCachedModel> StaleRefs getStaleRefsWithFilter(Content content, Class<T> modelClass, String parentIdColumnName, long parentLocalId,
            String staleColumnName, Object staleColumnValue) {
        final QueryBuilder<T, Long> queryBuilder = content.getBaseDao(modelClass).queryBuilder();
        BaseDao.unchecked(() -> queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS).where().eq(parentIdColumnName, parentLocalId).and().eq(staleColumnName, staleColumnValue)
                .and().isNotNull("id"));
        return getStaleRefs(content, modelClass, BaseDao.unchecked(queryBuilder::prepare));
    }

    /**
     * Helper to retrieve stale reference nodes for deep clean up, using simple DAO queryForAll
     * 
     * @param content Application content
     * @param modelClass Parsed class
     * @return an iterable object of server ID to local ID map.
     */
    public static <T extends BaseCachedModel> StaleRefs getStaleRefs(Content content, Class<T> modelClass) {
        StaleRefs staleRefs = new StaleRefs();
        final List<T> queryForAll = BaseDao.unchecked(() -> content.getBaseDao(modelClass).queryForAll());
        for (T recordCandidate : queryForAll) {
            staleRefs.put(recordCandidate.getId(), recordCandidate.getLocalId());
        }
        return staleRefs;
    }

    /**
     * Helper to delete child models data in batch
     * 
     * @param content Application content
     * @param modelClass Model class whose stale entries are deleted
     * @param staleRefs Stale id mapped with local id
     */
    public static <T extends BaseCachedModel> void deleteStaleRefs(Content content, Class<T> modelClass, StaleRefs staleRefs) {
        // A null map is ignored, while an empty map deletes nothing.
        if (staleRefs == null) {
            return;
        }

        // Rows are deleted one at a time by local ID, so each entry costs a separate delete.
        for (Long staleLocalId : staleRefs.values()) {
            content.getBaseDao(modelClass).deleteById(staleLocalId);
        }
    }

    public static <T extends BaseCachedModel> StaleRefs getStaleRefs(Content content, Class<T> modelClass, PreparedQuery<T> preparedQuery) {
        StaleRefs staleRefs = new StaleRefs();
        final List<T> queryForAll = BaseDao.unchecked(() -> content.getBaseDao(modelClass).query(preparedQuery));
        for (T cachedModel : queryForAll) {
            // Keyed by server id, so two rows that share a server id collapse into one entry and
            // only the last one's local ID is kept for deletion.
            staleRefs.put(cachedModel.getId(), cachedModel.getLocalId());
        }
        return staleRefs;
    }


}
