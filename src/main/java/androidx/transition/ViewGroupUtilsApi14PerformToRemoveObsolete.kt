/*
 * Adds more facade helpers, centred on perform. perform runs a Retrofit call under the session
 * lock and folds the response body, a parsed error list or a caught exception into a
 * CallContinuation. The other helpers build ORMLite prepared queries that wrap SQLException in
 * RuntimeException, push card states and move database queries onto Dispatchers.Default. They also
 * register a DAO observer with the DAO of every model it observes, and edit SharedPreferences
 * synchronously with commit. perform tries the lock only after seeing an active session and
 * unlocks in its finally, so every successful lock is released on success and on failure alike.
 */
@file:JvmName("ViewGroupUtilsApi14")
@file:JvmMultifileClass

package androidx.transition

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.dao.BaseCacheModelDaoObserver
import com.evvinex.caredroid.careapp.content.dao.DaoObserverRegistration
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Helper
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.model.MedicationReminderList
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.service.api.community.model.ErrorResponse
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.common.queryable.allBelovedsDaoList
import com.evvinex.caredroid.careapp.ui.common.queryable.medicalProceduresByKindBlock
import com.evvinex.caredroid.ktx.CallContinuation
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.QueryBuilder
import com.talmetec.amalia.core.BasePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call

/**
 * Executes the call while holding the session lock. If no session is active or the lock
 * can't be taken, an empty [CallContinuation] is returned and the call is not executed.
 */
inline fun <T, C> T.perform(
    crossinline call: (T.() -> Call<C>)
): CallContinuation<C> {

    // Each outcome goes into its own variable so that the single returned error can be picked by
    // priority at the end.
    var requestResult: C? = null
    var requestError: List<String>? = null
    var alternativeError: Exception? = null
    var sessionError: Exception? = null
    var outerError: Exception? = null

    val startTimeMs = System.currentTimeMillis()
    // The call is built before the session check, so it is created even when nothing runs.
    // Exceptions thrown while building it are not caught here and reach the caller.
    val retrofitCall = this.call()
    try {
        // Short-circuiting means the lock is only attempted when a session is active. Returning
        // here skips the finally below, so nothing is unlocked.
        if (!SessionController.getInstance().isSessionActive() || !SessionController.getInstance().lockSession("Retrofit")) {
            // A continuation with all three values null carries neither a result nor an error.
            return@perform CallContinuation(null, null, null)
        }

        try {
            // Fails with an exception when no session is available.
            SessionController.getInstance().session!!

            try {
                // Retrofit's execute runs the request synchronously on the calling thread.
                retrofitCall.execute().let {
                    when {
                        // isSuccessful is true for HTTP codes 200 through 299; any other code goes
                        // to error parsing.
                        it.isSuccessful -> {
                            requestResult = it.body()
                        }
                        else -> {
                            try {
                                // A missing error body or an unparseable or null ErrorResponse
                                // throws into the catch below. It is then recorded as
                                // alternativeError instead of requestError.
                                val json = it.errorBody()!!.string()

                                val errorResponse: ErrorResponse? = deserialize(json, ErrorResponse::class.java)
                                requestError = errorResponse!!.errors
                            } catch (e: Exception) {
                                alternativeError = e
                                // Throw a breadcrumb on top of the next report.
                                Bugsnag.leaveBreadcrumb("Request url: ${retrofitCall.request().url}, response code: ${it.raw().code}")

                                CareDroidBugReport.report(e)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions from execute itself land here and are kept without being reported.
                alternativeError = e
            }

        } catch (e: Exception) {
            // Reached when session!! throws or when something else escapes the inner blocks.
            sessionError = e
            whenLoggable("CZDb", "Caught exception in runWithSafeSessionCheck() - $e")
        } finally {
            whenLoggable("CZDb", "Running finally block in runWithSafeSessionCheck() - $sessionError")
            // Runs whether execute succeeded, failed or threw, so every lock taken above is
            // released.
            SessionController.getInstance().unlockSession()
        }
    } catch (e: Exception) {
        // Catches failures of isSessionActive or lockSession, and anything thrown from the inner
        // finally, including unlockSession.
        outerError = e
    }

    // Only one error is passed on, chosen in this order: session, then outer, then request or
    // parsing. A successful response may still have a null body, giving a null result with no
    // error.
    return CallContinuation(requestResult, requestError, sessionError ?: outerError ?: alternativeError)

}

inline fun prepareContactQuery(contactId: Long): PreparedQuery<Contact> = try {
    // Only _id is matched; unlike the helper and person queries, there is no is_deleted condition.
    val contactDao = Content.get().getBaseDao(Contact::class.java)
    val contactsQueryBuilder: QueryBuilder<Contact, Long> = contactDao.queryBuilder()
    val action = contactsQueryBuilder.where().eq("_id", contactId)
    action.prepare()
} catch (e: java.sql.SQLException) {
    // Wraps the checked SQLException so callers need not handle it.
    throw java.lang.RuntimeException(e)
}

inline fun prepareHelpersQuery(
    personLocalId: Long, helperIdToExclude: String?
): PreparedQuery<Helper> = try {
    val helperDao = Content.get().getBaseDao(Helper::class.java)
    val helpersQueryBuilder: QueryBuilder<Helper, Long> = helperDao.queryBuilder()
    // The let either inserts the ne condition with its own and() or passes the builder on
    // unchanged, so the chain stays well formed both ways. With an id to exclude it reads
    // person_local_id = ? AND id <> ? AND is_deleted = false; without one it reads person_local_id
    // = ? AND is_deleted = false.
    val action = helpersQueryBuilder.where()
        .eq("person_local_id", personLocalId)
        .and()
        .let { if (helperIdToExclude != null) it.ne("id", helperIdToExclude).and() else it }
        .eq("is_deleted", false)
    action.prepare()
} catch (e: java.sql.SQLException) {
    throw java.lang.RuntimeException(e)
}

/**
 * Utility to generate a [PreparedQuery] that will only select
 * one user with the specific local ID.
 *
 * This query excludes deleted persons.
 */
inline fun preparePersonQuery(personLocalId: Long): PreparedQuery<Person> = try {
    // Unlike the String overload, this one matches the local _id column rather than the id column.
    val personDao = Content.get().getBaseDao(Person::class.java)
    val personsQueryBuilder: QueryBuilder<Person, Long> = personDao.queryBuilder()
    val action = personsQueryBuilder.where()
        .eq("_id", personLocalId)
        .and()
        .eq("is_deleted", false)
    action.prepare()
} catch (e: java.sql.SQLException) {
    throw java.lang.RuntimeException(e)
}

fun CardConfigEmitter.pushDismissCardState() {
    // Dismisses by the emitter's cardOwnerId rather than by a specific config.
    getCardConfigEmitter(this).pushState(
        CardViewItemState.DismissCard(cardOwnerId)
    )
}

fun CardConfigEmitter.pushDisplayCardState(cardConfig: CardConfig) {
    getCardConfigEmitter(this).pushState(
        CardViewItemState.DisplayCard(cardConfig)
    )
}

fun Person.queryAdherenceStreak(): Streak? {
    // Runs synchronously on the calling thread, unlike the suspend query helpers below.
    val streakDao = Content.get().getBaseDao(Streak::class.java)
    val queryBuilder = streakDao.queryBuilder()
    // The conditions are built on queryBuilder itself, so queryForFirst below applies them.
    queryBuilder.where()
        .eq("person_local_id", localId)
        .and()
        .eq("type", "adherence")
    // Returns null when no adherence streak exists. If several match, only the first is returned.
    return queryBuilder.queryForFirst()
}

/**
 * Runs the query on the Default dispatcher, off the calling thread.
 */
suspend fun queryAllBeloveds() = withContext(Dispatchers.Default) {
    // withContext returns the block's result, so the caller receives the query's list.
    allBelovedsDaoList().query()
}

suspend fun Person.queryMedicalProceduresByKind(kind: String, personLocalId: Long): List<MedicalProcedure> = withContext(Dispatchers.Default) {
    medicalProceduresByKindBlock(personLocalId, kind).query()
}

suspend fun Person.querySamples(valueType: String?, endTimeInMs: Long = Long.MAX_VALUE, statement: (((QueryBuilder<Sample, Long>)) -> Unit)? = null) =
    withContext(Dispatchers.Default) {
        // this@querySamples names the Person receiver, because inside the withContext block a
        // plain this refers to the CoroutineScope.
        samplesBlock(this@querySamples, valueType, endTimeInMs, statement)
    }

internal suspend fun Person.queryTrackerReminderByType(type: String): List<SampleReminder> = withContext(Dispatchers.Default) {
    // The labelled this passes the Person receiver rather than the coroutine scope.
    trackerReminderByTypeBlock(this@queryTrackerReminderByType, type)
}

internal suspend fun Person.queryTrackerSettingsForTracker(type: String): TrackerSettings? = withContext(Dispatchers.Default) {
    trackerSettingsForTrackerBlock(this@queryTrackerSettingsForTracker, type)
}

/**
 * Helper method to register DaoObserver.
 */
fun DaoObserverRegistration?.registerDaoListeners(daoObserver: BaseCacheModelDaoObserver) {
    // The observer is registered once with the DAO of each class that observableModels returns, in
    // that order.
    daoObserver.observableModels().forEach {
        // Each observed model class must resolve to a BaseDao, or the cast throws.
        val baseDao: BaseDao<*> = Content.get().getBaseDao(it as Class<BaseCachedModel>) as BaseDao<*>
        baseDao.registerDaoObserver(daoObserver)
    }
}

@SuppressLint("ApplySharedPref")
fun SharedPreferences.remove(key: String) {
    // Uses commit, which writes synchronously, instead of apply.
    edit().remove(key).commit()
}

@SuppressLint("ApplySharedPref")
fun SharedPreferences.removeFromStringSet(key: String, value: String) {
    // Works on a copy so the set read from preferences is not mutated. A missing key yields an
    // empty set.
    val copyValues = HashSet(this.get<HashSet<String>>(key, hashSetOf()))
    copyValues.remove(value)
    // The key is written even when the value was absent from the set.
    this.edit().set(key, copyValues).commit()
}

fun MedicationReminderList.removeObsoleteReminder(obsoleteReminder: MedicationReminder) {
    // Delegates to the list's own remove with the given reminder.
    remove(obsoleteReminder)
}
