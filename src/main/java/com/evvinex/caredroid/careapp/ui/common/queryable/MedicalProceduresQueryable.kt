/*
 * Runs ORMLite queries on the MedicalProcedure table on Dispatchers.Default, so suspending callers
 * are not blocked by database work. The two existence checks count rows matching the person, a
 * fixed type and a false is_deleted flag. The list query runs the Where built by
 * medicalProceduresByKindBlock.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.MedicalProcedureType
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.stmt.Where
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * True when the count of this person's non-deleted "Surgery" rows is above 0.
 */
suspend fun Person.hasSurgeries() = withContext(Dispatchers.Default) {
    Content.get().getBaseDao(MedicalProcedure::class.java).queryBuilder().apply {
        where().eq("person_local_id", localId).and()
                .eq("type", "Surgery").and()
                .eq("is_deleted", false)
    }.countOf()
} > 0

suspend fun Person.hasVaccinations() = withContext(Dispatchers.Default) {
    Content.get().getBaseDao(MedicalProcedure::class.java).queryBuilder().apply {
        where().eq("person_local_id", localId).and()
                .eq("type", "Vaccination").and()
                .eq("is_deleted", false)
    }.countOf()
} > 0

/**
 * Fails with an exception if no row has this id or its type is outside SUPPORTED, because of the
 * non-null assertion.
 */
suspend fun queryMedicalProcedure(entityId: Long) = withContext(Dispatchers.Default) {
    Content.get().getBaseDao(MedicalProcedure::class.java).queryBuilder().apply {
        where().eq("_id", entityId).and()
                .`in`("type", MedicalProcedureType.SUPPORTED)
    }.queryForFirst()!! as BaseCachedModel
}

suspend fun queryMedicalProceduresByKind(personLocalId: Long, kind: String) = withContext(Dispatchers.Default) {
    medicalProceduresByKindBlock(personLocalId, kind).query()
}

/**
 * The query of [queryMedicalProceduresByKind], not yet run.
 */
fun medicalProceduresByKindBlock(personLocalId: Long, kind: String): Where<MedicalProcedure, Long> {
    val baseDao = Content.get().getBaseDao(MedicalProcedure::class.java)
    // Sorting is set on the builder before where(), so running the returned Where yields the
    // newest dates first.
    return baseDao.queryBuilder().orderBy("date", false).where()
            .eq("is_deleted", false).and()
            .eq("person_local_id", personLocalId).and()
            .eq("type", kind)
}
