/*
 * Extension queries over local tables. Each builds a query builder for one model and narrows it
 * with equality or membership conditions on columns. It then returns the first match, or, for
 * samples, the list that samplesBlock produces.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import androidx.transition.samplesBlock
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.model.LocalNotification
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.model.Sample

/**
 * Query that retrieves the recommendation of the given tracker type for a [Person], or null when
 * the tracker is not recommended to them.
 */
fun Person.queryRecommendationForTracker(type: String): RecommendedTracker? {
  val queryBuilder = AppHelper.queryBuilderFor(RecommendedTracker::class.java)
  // Both conditions must hold; if one person has several rows of a type, queryForFirst returns
  // whichever row the database yields first.
  queryBuilder.where().eq("person_local_id", localId).and().eq("type", type)
  return queryBuilder.queryForFirst()
}

/**
 * Query that retrieves the local notification scheduled for the entity with this id, or null when
 * none is.
 */
fun String.queryLocalNotification(): LocalNotification? {
  val queryBuilder = AppHelper.queryBuilderFor(LocalNotification::class.java)
  // Only entity_id is matched, so an entity of any kind with this id matches.
  queryBuilder.where().eq("entity_id", this)
  return queryBuilder.queryForFirst()
}

/**
 * Query that retrieves the [Person]'s samples, with their measurements, of any of the given tracker
 * types, newest first.
 */
fun Person.querySamples(types: List<String>): List<Sample> =
  samplesBlock(this, null, Long.MAX_VALUE) { queryBuilder ->
    // where() starts a new clause, so the person and deletion conditions are stated again.
    queryBuilder.where().eq("person_local_id", localId).and().eq("is_deleted", false).and().`in`("type", types)
  }
