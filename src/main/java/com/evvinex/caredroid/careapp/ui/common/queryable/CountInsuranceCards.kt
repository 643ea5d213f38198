/*
 * Counts this person's insurance plans that are not deleted and have a card photo or a temporary
 * front or back upload, running the query on the Default dispatcher.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Person.countInsuranceCards(): Long = withContext(Dispatchers.Default) {
    val builder = Content.get().getBaseDao(InsurancePlan::class.java).queryBuilder()
    // All clauses must come from the same Where, since each builder.where() call starts a new one
    val where = builder.where()
    where.and(
            where.eq("person_local_id", localId),
            where.eq("is_deleted", false),
            where.or(
                    where.isNotNull("card_photo"),
                    where.isNotNull("front_photo_temporary_upload"),
                    where.isNotNull("back_photo_temporary_upload")
            )
    )
    // countOf applies the where clause built above to this builder, so zero means the person has
    // no matching card.
    builder.countOf()
}
