/*
 * Runs OrmLite queries against the app's DAOs for a person's samples, tracker reminders and
 * tracker settings, and adds typed SharedPreferences helpers plus a close helper for the edit
 * module. Every query matches the person's local id and leaves out rows flagged deleted, and it
 * runs at once on the calling thread. Only the samples query passes its rows through
 * bindMeasurements before returning them. The preference helpers pick the getter or setter from
 * the runtime type of the value, so get("k", 0L) reads with getLong and get("k", 0) reads with
 * getInt.
 */
@file:JvmName("ViewGroupUtilsApi14")
@file:JvmMultifileClass

package androidx.transition

import android.content.SharedPreferences
import com.evvinex.caredroid.careapp.amalia.EditModuleInteractions
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.j256.ormlite.stmt.QueryBuilder

/**
 * The person's non-deleted samples measured at or before [endTimeInMs], newest first, of
 * [valueType] (every type when null), with their non-deleted measurements bound. [statement] may
 * refine the query before it runs.
 */
fun samplesBlock(
    person: Person,
    valueType: String?,
    endTimeInMs: Long,
    statement: ((QueryBuilder<Sample, Long>) -> Unit)?
): List<Sample> {
    val queryBuilder: QueryBuilder<Sample, Long> = Content.get().getBaseDao(Sample::class.java).queryBuilder()
    // With false the sort is descending, so the largest millis comes first. The ordering can be
    // set before the where clause because the SQL is only built when the query runs.
    queryBuilder.orderBy("millis", false)
    val where = queryBuilder.where()
    where.eq("person_local_id", person.localId)
        .and()
        .eq("is_deleted", false)
        .and()
        .le("millis", endTimeInMs)
    // The extra and() joins the type test to the three conditions above. Skipping it when
    // valueType is null keeps the where chain complete.
    if (valueType != null) {
        where.and().eq("type", valueType)
    }
    // The caller's block runs after the base filters are in place, so it can add ordering, a limit
    // or more where terms to the same builder.
    statement?.invoke(queryBuilder)
    // The query runs here on the caller's thread, and only the rows it returns are passed on to
    // bindMeasurements.
    return bindMeasurements(queryBuilder.query(), false)
}

/**
 * The person's non-deleted reminders for the tracker [type], earliest remind_at first.
 */
fun trackerReminderByTypeBlock(person: Person, type: String): List<SampleReminder> {
    val queryBuilder: QueryBuilder<SampleReminder, Long> = Content.get().getBaseDao(SampleReminder::class.java).queryBuilder()
    queryBuilder.orderBy("remind_at", true)
    queryBuilder.where()
        .eq("person_local_id", person.localId)
        .and()
        .eq("type", type)
        .and()
        .eq("is_deleted", false)
    // When nothing matches, the result is an empty list rather than null.
    return queryBuilder.query()
}

/**
 * The person's settings (targets) for the tracker [type], or null when there are none.
 */
fun trackerSettingsForTrackerBlock(person: Person, type: String): TrackerSettings? {
    val queryBuilder: QueryBuilder<TrackerSettings, Long> = Content.get().getBaseDao(TrackerSettings::class.java).queryBuilder()
    queryBuilder.where()
        .eq("person_local_id", person.localId)
        .and()
        .eq("type", type)
        .and()
        .eq("is_deleted", false)
    // No ordering is set, so when several rows match, the returned one is whichever the database
    // yields first.
    return queryBuilder.queryForFirst()
}

/**
 * Reads [key] with the getter for the type of [default]: String, Int, Long, Float, Boolean or a
 * string set. [default] is returned when the key is absent.
 */
@Suppress("UNCHECKED_CAST")
fun <T> SharedPreferences.get(key: String, default: T): T = when (default) {
    is String -> getString(key, default) as T
    is Int -> getInt(key, default) as T
    is Long -> getLong(key, default) as T
    is Float -> getFloat(key, default) as T
    is Boolean -> getBoolean(key, default) as T
    is Set<*> -> getStringSet(key, default as Set<String>) as T
    else -> throw UnsupportedOperationException("Unsupported preference type for $key")
}

/**
 * Puts [value] under [key] with the setter for its type: String, Int, Long, Float, Boolean or a
 * string set.
 */
@Suppress("UNCHECKED_CAST")
fun SharedPreferences.Editor.set(key: String, value: Any): SharedPreferences.Editor = when (value) {
    is String -> putString(key, value)
    is Int -> putInt(key, value)
    is Long -> putLong(key, value)
    is Float -> putFloat(key, value)
    is Boolean -> putBoolean(key, value)
    is Set<*> -> putStringSet(key, value as Set<String>)
    else -> throw UnsupportedOperationException("Unsupported preference type for $key")
}

/**
 * Closes the edit module without saving and without a toast, as when the user discards changes.
 */
fun EditModuleInteractions.interceptClose() = closeEditModule(null)
