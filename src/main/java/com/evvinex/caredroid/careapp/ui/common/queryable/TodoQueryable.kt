package com.evvinex.caredroid.careapp.ui.common.queryable

import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Todo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Query that determines if the specified [Person] has todos on the device.
 */
suspend fun Person.hasTodos(): Boolean {
  // The count runs on Dispatchers.Default, keeping the blocking query off the calling thread.
  return withContext(Dispatchers.Default) {
    val queryBuilder = AppHelper.queryBuilderFor(Todo::class.java)
    queryBuilder.where().eq("person_local_id", localId).and().eq("is_deleted", false)

    return@withContext queryBuilder.countOf() > 0
  }
}

/**
 * Query that retrieves the most recently updated todo for a [Person]. Will return null if no
 * todos exist on the device.
 */
suspend fun Person.mostRecentTodo(): Todo? {
  // This builder comes straight from the base DAO rather than AppHelper, and no dispatcher switch
  // happens here.
  val queryBuilder = Content.get().getBaseDao(Todo::class.java).queryBuilder()
  queryBuilder.orderBy("updated_at", false)
  queryBuilder.where().eq("person_local_id", localId).and().eq("is_deleted", false)
  return queryBuilder.queryForFirst()
}
