/*
 * Builds an ORMLite query for people with a non-null id who are beloved, not deleted and without
 * their own guestbook, and runs it with queryAllBeloveds.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.model.Person
import com.j256.ormlite.stmt.QueryBuilder

/**
 * Query that retrieves all beloveds.
 */
suspend fun queryAllBeloveds(): List<Person> = allBelovedsDaoList().query()

/**
 * The query builder of [queryAllBeloveds], not yet run.
 */
@Suppress("UNCHECKED_CAST")
fun allBelovedsDaoList(): QueryBuilder<Person, *> {
  val queryBuilder = AppHelper.queryBuilderNamed(Person::class.java, "this") as QueryBuilder<Person, *>
  // Each condition is joined with and, so a person must meet all four.
  queryBuilder.where()
      .isNotNull("id").and()
      .eq("is_beloved", true).and()
      .eq("is_deleted", false).and()
      .eq("own_guestbook", false)

  return queryBuilder
}
