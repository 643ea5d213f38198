/*
 * Collects top-level Kotlin helpers that are compiled into one JVM multifile facade class, so Java
 * callers see them as static methods of that class. They fall into a few groups: device-zone time
 * helpers built on android.text.format.Time, display and warning text for tracker data types,
 * medication existence queries through Content, view inflation and hiding, and cached avatar
 * invalidation. The stale-usage promotion check is the only function that both reads and writes
 * shared state, the promoter's SharedPreferences, and it writes before it decides. Most helpers
 * are independent and need no call order.
 */
@file:JvmName("ViewGroupUtilsApi14")
@file:JvmMultifileClass

package androidx.transition

import android.content.Context
import android.text.format.Time
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.evvinex.caredroid.CareDroidPicasso.AvatarRequest
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.DataType
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.trackers.DurationDataType
import com.evvinex.caredroid.careapp.model.trackers.UnitDataType
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator
import com.evvinex.caredroid.utils.DateUtils
import com.walmart.caredroid.R
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Get the given vector drawable, bounded to a 16x16 size.
 */
fun Context.getSmallIcon(iconRes: Int): VectorDrawableCompat =
    VectorDrawableCompat.create(resources, iconRes, theme)!!.also {
        // Bounds are set here so the drawable has its 16x16 size, converted by getPx, before it is
        // drawn.
        it.setBounds(0, 0, getPx(16), getPx(16))
    }

/**
 * Codes not listed, such as 1 or 9, fall to the else branch and are returned with their number.
 */
fun getStatusCodeString(statusCode: Int): String {
    // Each listed code maps to a fixed name, so 7 gives "NETWORK_ERROR" and 0 and -1 give the two
    // success names, while codes such as 11 or 12 take the else text with the number appended.
    return when (statusCode) {
        0 -> "SUCCESS"
        -1 -> "SUCCESS_CACHE"
        2 -> "SERVICE_VERSION_UPDATE_REQUIRED"
        3 -> "SERVICE_DISABLED"
        4 -> "SIGN_IN_REQUIRED"
        5 -> "INVALID_ACCOUNT"
        6 -> "RESOLUTION_REQUIRED"
        7 -> "NETWORK_ERROR"
        8 -> "INTERNAL_ERROR"
        10 -> "DEVELOPER_ERROR"
        13 -> "ERROR"
        14 -> "INTERRUPTED"
        15 -> "TIMEOUT"
        16 -> "CANCELED"
        17 -> "API_NOT_CONNECTED"
        18 -> "DEAD_CLIENT"
        19 -> "REMOTE_EXCEPTION"
        20 -> "CONNECTION_SUSPENDED_DURING_CALL"
        else -> "unknown status code: $statusCode"
    }
}

/**
 * canonicalName is null for anonymous and local classes, so this throws for them.
 */
val Any.tagId: String get() = javaClass.canonicalName!!

/**
 * Get an instance of [Time], an encapsulation for the time parsed from the given [value], using the current timezone
 * and switching the parsed time to it.
 *
 * @param value The time as an RFC 3339 string to parse onto the returned object time
 * @return An instance of [Time], an encapsulation for the time parsed from the given [value]
 */
fun getTimeCurrentTZ(value: String?): Time? {
    // Null and "" both return null without parsing.
    if (!value.isNullOrEmpty()) {
        // The object starts in the device zone, so a date-only string, which parse3339 reads
        // without changing the zone, is taken as a local date.
        val valueAsTime = Time(Time.getCurrentTimezone())
        valueAsTime.parse3339(value)
        // parse3339 leaves the time in UTC when the string carries an offset or "Z", so this
        // converts it back to the device zone. A malformed string makes parse3339 throw before
        // this line.
        valueAsTime.switchTimezone(Time.getCurrentTimezone())
        return valueAsTime
    }
    return null
}

/**
 * Returns now in the device zone, and with zeroTime it is moved to midnight of the same date, so
 * 14:25:10 on a given day becomes 00:00:00 of that day.
 */
fun getTimeNowCurrentTZ(zeroTime: Boolean): Time {
    val time = Time(Time.getCurrentTimezone())
    time.setToNow()
    if (zeroTime) {
        //Alter time to make it 00:00:00
        time.set(0, 0, 0, time.monthDay, time.month, time.year)
    }
    // This recomputes the fields, including the DST flag, after the set.
    time.normalize(true)
    return time
}

/**
 * Get the current time in the current wall timezone with the hours incremented by one.
 */
fun getTimeNowTZPlusOneHour(): Time {
    val time = Time(Time.getCurrentTimezone())
    // setToNow fills the fields from the current clock in the zone chosen above, so the hour added
    // below is a local wall hour.
    time.setToNow()
    // The hour may reach 24. normalize then rolls it into the next day, so 23:30 becomes 00:30 on
    // the following date.
    time.set(time.second, time.minute, time.hour + 1, time.monthDay, time.month, time.year)
    // Passing true makes normalize disregard the old isDst value and work it out again, so an hour
    // step across a daylight-saving change gets a correct flag.
    time.normalize(true)
    return time
}

/**
 * Get the current time as a UTC timestamp string
 *
 * @return Representation of now in UTC zone
 */
@Deprecated("")
fun getTimeNowUTCStr(): String {
    // System.currentTimeMillis counts from the epoch regardless of zone, so the zone of the result
    // depends only on DateUtils.
    return DateUtils.getTimestampFromMillis(System.currentTimeMillis())
}

/**
 * Get an instance of [Time] as a copy of the given [time] with the timezone switched to the given [timeZone]
 *
 * @param time The time to copy
 * @param timeZone The timezone to switch the resulting time to
 * @return An instance of [Time] as a copy of the given [time] with the timezone switched to the given [timeZone]
 */
fun getTimeSwitchedToTZ(time: Time?, timeZone: String?): Time? {
    // This returns null when the time is null or the zone is null or empty.
    if (!timeZone.isNullOrEmpty() && time != null) {
        // The new Time is a copy, so the given time keeps its own zone.
        val timeSwitchedToCurrentTZ = Time(time)
        // switchTimezone keeps the same instant and rewrites the wall fields, so 12:00 in UTC
        // switched to a zone at +02:00 reads 14:00.
        timeSwitchedToCurrentTZ.switchTimezone(timeZone)
        return timeSwitchedToCurrentTZ
    }
    return null
}

/**
 * Get the [Tracker] registered for the type of this [Sample].
 *
 * @return  The [Tracker] for the type of this [Sample]
 */
val Sample.tracker: Tracker get() = TrackingRegistry.getInstance().getTracker(mType)!!

/**
 * Get the unit text to display for this type. This is empty for [UnitDataType]s and [DurationDataType]s and the
 * unit for all other types.
 *
 * @return The unit text of this type
 */
val DataType.unitText: String get() = if (this is UnitDataType<*> || this is DurationDataType) "" else unit

/**
 * Get the text value to display for the given trackable value for this type.
 *
 * @param value             The value to display
 * @return A string to display that represents this trackable value, or "-" if there is no value
 */
fun DataType.getValueText(value: Float?): String {
    // Null is turned into "-" before either formatter runs, so neither of them ever receives a
    // null value.
    if (value == null) {
        return "-"
    }
    // UnitDataType values go through formatValue and every other type through getFormattedValue,
    // the same split that getWarning uses below.
    val text: String = if (this is UnitDataType<*>) {
        formatValue(value)
    } else {
        getFormattedValue(value)
    }
    return text
}

/**
 * Get the warning for the given [value] or null if there is no warning for it
 *
 * @param context Context
 * @param value Value to get the warning for
 * @return Warning for the given [value] or null if there is no warning for it
 */
fun DataType.getWarning(context: Context, value: Any?): String? {
    // For types other than UnitDataType, value must be a Number whenever a warning applies, or the
    // cast throws.
    return if (getRuleSetMessage(this, context, value, mWarning) != null) {
        // The message from getRuleSetMessage only decides whether there is a warning, while the
        // text returned is the shared warning resource with the formatted value inserted.
        context.getString(R.string.module_tracking_edit_validation_warning,
        (if (this is UnitDataType<*>) formatValue(value) else getFormattedValue((value as Number).toFloat()))
        )
    } else null
}

/**
 * Check if the [Person] is linked to a Medication that have any MedicationReminder.
 *
 * @return True if the [Person] is currently linked to a medication that has one reminder or more. Otherwise returns false.
 */
fun Person.hasMedicationWithReminder(): Boolean {
    // This query runs on the calling thread, unlike hasMedications.
    val medications = Content.get().getBaseDao(Medication::class.java)
    // The builder is scoped to the Medication table, and the where clause below narrows it to this
    // person's rows.
    val queryBuilder = medications.queryBuilder()
    // Only medications that have a non-null reminders list match.
    queryBuilder.where().eq("person_local_id", localId).and().isNotNull("medication_reminders_list")

    // Only one match is needed to answer, so a null first result means no medication with
    // reminders exists for this person.
    return queryBuilder.queryForFirst() != null
}

/**
 * Check, off the main thread, if the [Person] is linked to any Medication.
 */
suspend fun hasMedications(person: Person): Boolean = withContext(Dispatchers.Default) {
    // Dispatchers.Default keeps this database query off the main thread.
    val queryBuilder = Content.get().getBaseDao(Medication::class.java).queryBuilder()
    // This has no reminder filter, unlike hasMedicationWithReminder, so any medication row for the
    // person counts.
    queryBuilder.where().eq("person_local_id", person.localId)
    // The last expression of the withContext block is its result, so the Boolean is handed back to
    // the suspended caller.
    queryBuilder.queryForFirst() != null
}

/**
 * apply returns the same view, so calls can be chained, and GONE also frees the space the view
 * took in its layout.
 */
fun <T : View> T.hide(): T = apply {
    visibility = View.GONE
}

/**
 * Hides the soft keyboard from the Context's window
 *
 * @param view  The view to find the Window from
 */
fun Context.hideKeyboard(view: View) {
    val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The view's window token picks which window the keyboard is hidden from, and flags 0 add no
    // extra condition to hiding it.
    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0)
}

/**
 * Because T is reified and the function is inline, callers can write the target type as a type
 * argument without passing a class object.
 */
inline fun <reified T : View> Context.inflate(
    @LayoutRes layId: Int,
    root: ViewGroup? = null
): T {
    // The root only lends its layout params: the view is not attached (its caller adds it), and
    // the inflated view itself is returned. The cast is unchecked and fails only where the result
    // is used as T.
    return android.view.LayoutInflater.from(this).inflate(layId, root, false) as T
}

/**
 * Inflation goes through CareDroidTheme.from for this context rather than a plain LayoutInflater,
 * and the result is cast to T without a check.
 */
fun <T : View> Context.inflate(@LayoutRes layId: Int, root: ViewGroup? = null, attachToRoot: Boolean = false, generateId: Boolean = false): T {
    // When generateId is set, the new id replaces any id set in the layout.
    return (CareDroidTheme.from(this).inflate(layId, root, attachToRoot) as T).apply {
        if (generateId) {
            id = ViewIdGenerator.generateViewId()
        }
    }
}

/**
 * Both invalidate calls dereference sInstance with !!, so calling this while it is null throws,
 * except for a zero id, which returns first.
 */
fun invalidate(avatarId: Long) {

    // A zero id returns early, and nothing is invalidated for it.
    if (avatarId == 0L) {
        return
    }

    // Both the false and true variants of the request are invalidated, so neither cached form
    // stays stale.
    sInstance!!.invalidate(
        AvatarRequest.buildRequest(
            AvatarRequest.Parameters.localId(avatarId, false)
        )
    )

    sInstance!!.invalidate(
        AvatarRequest.buildRequest(
            AvatarRequest.Parameters.localId(avatarId, true)
        )
    )
}

/**
 * requireContext throws if the fragment is not attached.
 */
val BaseFragment.isCommunityUser: Boolean get() = requireContext().isCommunityUser()

/**
 * Determines, off the main thread, whether the first use module promotion should be shown.
 *
 * @param promoter The promoter to consider
 * @return True if the promotion should be shown
 */
suspend fun isEligibleForFirstUsePromotion(promoter: ModulePromoter): Boolean = withContext(Dispatchers.Default) {
    // This is shown only when the module was never engaged with and the promotion has not been
    // dismissed too often.
    !promoter.hasEngagedWithModule() && !promoter.dismissedTooMuch()
}

/**
 * Determines whether the stale usage module promotions should be shown
 * This promotions get shown if the user hasn't engaged with the promoted module for a given period.
 * The period is picked from the promoter's stale consideration windows by the current renewal index.
 *
 * @param promoter The promoter to consider
 * @return True if the promotion should be shown
 */
suspend fun isEligibleForStaleUsagePromotion(promoter: ModulePromoter): Boolean {
    // The result depends on the last engagement, the window picked by the renewal index, and the
    // dismissal history. As a side effect, a changed engagement timestamp is saved first, and
    // there is no dispatcher switch, so all preference reads and the synchronous commit run on the
    // caller's thread.
    val sharedPrefs = promoter.sharedPrefs
    val promoterKey = promoter.cardKey
    // For a cardKey of "meds" the base key is "last_timestamp_stale_use_meds", and appendPerson
    // then adds the person part.
    val lastStaleUseTimeKey = "last_timestamp_stale_use_$promoterKey"
    // The key is made per person by appendPerson, so each person keeps a separate last-use record.
    val lastRecordedTimestamp = sharedPrefs.prefs.getString(sharedPrefs.appendPerson(lastStaleUseTimeKey), null)
    // This is the raw timestamp string of the latest engagement, or null if the module was never
    // engaged with, in which case the result is false.
    val lastUseTimeStamp = promoter.latestEngagedWithModuleAtTimeStamp()
    // This is true only for a non-null use timestamp that differs from the stored one, so an
    // unchanged value is not written again.
    val timeStampChanged = lastRecordedTimestamp != lastUseTimeStamp && lastUseTimeStamp != null
    // When no index has been stored, the default of 0 selects the first consideration window.
    val renewalIndex = sharedPrefs.prefs.getInt(sharedPrefs.renewalIndexKey(promoterKey), 0)
    // getOrNull means a renewal index past the end of the windows list gives no period, and the
    // promotion is then never shown.
    val staleConsiderationPeriod = promoter.staleConsiderationWindows.getOrNull(renewalIndex)

    // This is read once here and used in the final decision, where it alone can block the
    // promotion.
    val dismissedTooMuch = promoter.dismissedTooMuch()
    sharedPrefs.dismissedCount(promoterKey)
    val lastDismiss = sharedPrefs.lastDismissedAtMillis(promoterKey)
    // This is the gap in millis since the last recorded dismissal. For example, a dismissal 3 days
    // ago against a 7-day window fails the check below.
    val timeSinceLastDismiss = System.currentTimeMillis() - lastDismiss
    // This passes only when a period exists and at least that many millis have passed since the
    // last dismissal.
    val passesDismissalFrequencyCheck = staleConsiderationPeriod?.let {
        timeSinceLastDismiss >= staleConsiderationPeriod.millis
    } == true

    // Only save the timestamp if it has changed.
    if (timeStampChanged && lastUseTimeStamp != null) {
        // This is the same preferences object as sharedPrefs, and commit writes synchronously
        // before the function goes on.
        val promoterPrefs = promoter.sharedPrefs
        promoterPrefs.prefs.edit()
            .putString(promoterPrefs.appendPerson(lastStaleUseTimeKey), lastUseTimeStamp)
            .commit()
    }

    // This is false when there is no engagement timestamp, no period for the index, or a timestamp
    // that does not parse. Example: an engagement 10 days ago with a 7-day window is past the
    // cutoff.
    val shouldPromote = lastUseTimeStamp?.let { consistentLastUseTimeStamp ->
        staleConsiderationPeriod?.let {
            // A timestamp that DateUtils cannot turn into a date gives null here, and the elvis at
            // the end then turns that into false.
            DateUtils.getDateTimeFromTimestamp(consistentLastUseTimeStamp)?.let { latestEngagementWithMed ->
                val isBeforeCutoff = latestEngagementWithMed.plus(staleConsiderationPeriod).isBeforeNow
                // All three conditions must hold: the window has passed since the last engagement,
                // there have been fewer dismissals than the limit, and enough time has passed
                // since the last dismissal.
                isBeforeCutoff && !dismissedTooMuch && passesDismissalFrequencyCheck
            }
        }
    } ?: false

    return shouldPromote
}

/**
 * Method used to validate an [CharSequence]
 *
 * @return True or False whether the [CharSequence] is null or has a length of 0
 */
fun CharSequence?.isEmpty(): Boolean = this == null || this.length == 0

/**
 * Check if a Field is valid or not
 * Field consider to be valid if it's not null and is not blank
 *
 * @return true if the field is valid
 */
fun String?.isFieldIsValid(): Boolean = if (this != null) this.trim { it <= ' ' }.isNotEmpty() else false

/**
 * Method used to check if an [CharSequence] is not present
 *
 * @return True or False whether the [CharSequence] is null or has a length of 0
 */
fun CharSequence?.isNotPresent(): Boolean = this.isEmpty()

/**
 * Custom extension on Collection to check if a [Collection] is present
 *
 * @return True if it is not null and not empty, otherwise false
 */
fun Collection<*>?.isPresent(): Boolean = !this.isNullOrEmpty()
