package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Get the most recently updated insurance card of this person that has a photo
 *
 * @return 1st found insurance card, or null
 */
suspend fun Person.mostRecentInsuranceCard(): BaseCachedModel? = withContext(Dispatchers.Default) {
    val builder = Content.get().getBaseDao(InsurancePlan::class.java).queryBuilder()
    // Descending order, so the first row is the latest update among the matching plans.
    builder.orderBy("updated_at", false)

    // One shared Where builds the clauses, as in countInsuranceCards, so both queries match the
    // same plans.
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

    // Yields null when no plan has a photo or pending upload.
    builder.queryForFirst()
}
