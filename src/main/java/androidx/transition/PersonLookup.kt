@file:JvmName("ViewGroupUtilsApi14")
@file:JvmMultifileClass

package androidx.transition

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person

/**
 * The person with the given local id, or null when there is none or it is deleted.
 */
fun getPerson(personLocalId: Long): Person? =
    Content.get().getBaseDao<Person, BaseDao<Person>>(Person::class.java).queryForFirst(preparePersonQuery(personLocalId))
