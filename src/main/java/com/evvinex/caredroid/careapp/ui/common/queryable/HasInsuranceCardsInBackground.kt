/*
 * Reports whether this person has at least one non-deleted insurance card with a photo.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.model.Person
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Person.hasInsuranceCards(): Boolean = withContext(Dispatchers.Default) {
    countInsuranceCards() > 0L
}
