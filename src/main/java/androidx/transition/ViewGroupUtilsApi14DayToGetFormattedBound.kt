@file:JvmName("ViewGroupUtilsApi14")
@file:JvmMultifileClass

package androidx.transition

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaDescriptionCompatApi21.Builder
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.format.Time
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.CardPhotoHolder
import com.evvinex.caredroid.careapp.model.DataType
import com.evvinex.caredroid.careapp.model.Note
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.model.trackers.Measurement
import com.evvinex.caredroid.careapp.model.trackers.UnitDataType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.UriProvider
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.State
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.utils.Formatter
import com.evvinex.caredroid.ktx.ExitAppAction
import com.talmetec.amalia.core.BasePresenter
import com.walmart.caredroid.R
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.util.Calendar
import org.joda.time.DateTime

/**
 * Creates a vector drawable from the given resource id, tinted with the given color resource.
 */
fun Context.createVectorTintedDrawable(drawableResId: Int, @ColorRes colorId: Int): VectorDrawableCompat {
    // Throws when the resource cannot be loaded as a vector drawable.
    val drawable = VectorDrawableCompat.create(this.resources, drawableResId, this.theme)!!
    drawable.setTint(ContextCompat.getColor(this, colorId))
    return drawable
}

// Maps the day bit flags (Sunday = 0x10000 ... Saturday = 0x400000) to Calendar days.
fun dayToString(day: Int, style: Int): String =
        DateUtils.getDayOfWeekString(when(day) {
            // Each day is one bit, starting at 0x10000 for Sunday. A combination of flags matches
            // no case and throws.
            0x00010000 -> Calendar.SUNDAY
            0x00020000 -> Calendar.MONDAY
            0x00040000 -> Calendar.TUESDAY
            0x00080000 -> Calendar.WEDNESDAY
            0x00100000 -> Calendar.THURSDAY
            0x00200000 -> Calendar.FRIDAY
            0x00400000 -> Calendar.SATURDAY
            else -> throw IllegalArgumentException("bad day argument: $day")
        }, style)

fun deleteContents(dir: File, filter: FileFilter?) {
    // listFiles returns null for a non-directory or an unreadable one, and both throw here.
    val files = dir.listFiles(filter) ?: throw IllegalArgumentException("not a directory: $dir")

    for (file in files) {
        // The filter picks which entries of dir are deleted. An accepted directory is emptied and
        // deleted whole.
        if (file.isDirectory) {
            deleteContents(file, null) // recursive delete
        }
        // The first failed delete stops the loop and leaves later entries in place.
        if (!file.delete()) {
            throw IOException("failed to delete file: $file")
        }
    }
}

fun deleteFiles(target: File, deleteCurrent: Boolean): Boolean {
    var allResult = true
    if (target.isDirectory) {
        val files = target.listFiles()
        // listFiles can return null on an I/O error, and then only the target's own delete decides
        // the result.
        if (files != null) {
            for (file in files) {
                // `and` does not short-circuit, so every child is still attempted after an earlier
                // failure.
                allResult = allResult and deleteFiles(file, true)
            }
        }
    }
    // With deleteCurrent false, the directory is emptied but kept.
    return if (deleteCurrent) {
        allResult and target.delete()
    } else {
        allResult
    }
}

fun <T : Any> deserialize(json: String?, klass: Class<T>) : T? =
        when (json) {
            // A null input returns null without calling Gson.
            null -> null
            else -> GsonFactory.getCacheFactory().fromJson(json, klass)
        }

/**
 * Disables all transition for a LayouTransition for the provided transition types
 * @param transitionTypes list of transition types @See [LayoutTransition.CHANGE_APPEARING]
 */
fun LayoutTransition.disableTransitionTypes(vararg transitionTypes : Int) = apply {
    // Each given type is disabled on this same transition, which apply then returns for chaining.
    transitionTypes.forEach { disableTransitionType(it)}
}

/**
 * Tells whether the promoter's card has been dismissed too many times.
 *
 * @return true once the card was dismissed 3 times or more, false otherwise
 */
fun dismissedTooMuch(promoter: ModulePromoter): Boolean = promoter.sharedPrefs.dismissedCount(promoter.cardKey) >= 3

/**
 * do that actual assignment of columns to events.

 * @param events list of events
 * @param minDuration the minimum duration we want to draw for each event.
 * @param allDay     computeing positions for allday events?
 */
fun doComputePositions(events: ArrayList<CalendarEvent>, minDuration: Long, allDay: Boolean) {
    val activeList = ArrayList<CalendarEvent>()
    val groupList = ArrayList<CalendarEvent>()
    var maxCols = 0

    // A negative minimum is treated as 0, so only real durations count.
    val minEndLong = if(minDuration >= 0) minDuration else 0L

    var colMask = 0L

    for (event in events) {
        // Only events matching the requested all-day mode are positioned
        if (event.drawAsAllday() != allDay) continue
        if (!allDay) {
            val startTime = event.startMillis
            val iter = activeList.iterator()
            while (iter.hasNext()) {
                val active = iter.next()
                //if the event minimum duration is greater than its actual duration , use the minimum one (so we can clear
                // appropriate events for overlapping in time but non overlapping by event duration
                val activeEventMinimumEndTime = active.startMillis + Math.max(active.endMillis - active.startMillis, minEndLong)
                // An active event frees its column once its end, stretched to at least minEndLong,
                // is at or before this start. For example, an event at 10:00 lasting 5 min with a
                // 15 min minimum counts as ending at 10:15, so an event starting at 10:10 still
                // needs another column.
                if (activeEventMinimumEndTime <= startTime) {
                    // Clears only the freed column's bit. Other active columns stay taken.
                    colMask = colMask and (1L shl active.column).inv()
                    iter.remove()
                }
            }
        } else {
            val iter = activeList.iterator()
            while (iter.hasNext()) {
                val active = iter.next()

                // All-day events compare whole days, and an active event ending on this event's
                // start day keeps its column. Only one that ended on an earlier day frees it.
                if (active.mEndDay < event.mStartDay) {
                    colMask = colMask and (1L shl active.column).inv()
                    iter.remove()
                }
            }
        }

        // If the active list is empty, then reset the max columns, clear
        // the column bitmap, and empty the groupList.
        if (activeList.isEmpty()) {
            for (ev in groupList) {
                ev.setMaxColumns(maxCols)
            }
            maxCols = 0
            colMask = 0
            groupList.clear()
        }

        // Find the first empty column.  Empty columns are represented by
        // zero bits in the column mask "colMask".
        var col = Calendars.findFirstZeroBit(colMask)
        // 64 is clamped to 63 because a Long has only 64 bits and 1L shl 64 would wrap to bit 0.
        // Events past 64 concurrent share the last column.
        if (col == 64)
            col = 63
        colMask = colMask or (1L shl col)

        // Set column number on the event and add the event to the group
        // list and active list.
        event.column = col
        activeList.add(event)
        groupList.add(event)

        val len = activeList.size
        // maxCols becomes the peak number of overlapping events in the current group, which every
        // event in that group gets.
        if (maxCols < len) {
            maxCols = len
        }
    }
    // The last group never sees an empty active list inside the loop, so its events get their
    // column count here.
    for (ev in groupList) {
        ev.setMaxColumns(maxCols)
    }
}

/**
 * Loads the provided [path] and ensures the directory exists, will create it if it's missing.
 *
 * @param path directories.
 * @return File(path). Never null.
 */
fun ensureDirectory(path: String) = File(path).apply {
    if (!exists()) {
        // mkdirs also creates any missing parent directories.
        mkdirs()
    }
}

/**
 * Null safe equality method.
 *
 * @param a is the first object to compare, can be null.
 * @param b is the second object to compare, can be null.
 * @return true if equals, false otherwise.
 */
fun equal(a: Any?, b: Any?) = a === b || (a != null && a == b)

/**
 * Null safe equality method for Strings.
 *
 * @param a    is the first string to compare, can be null.
 * @param b    is the second string to compare, can be null.
 * @return true if/only if both strings contain the same characters, null or non-null, false
 * otherwise.
 */
fun equals(a: String?, b: String?) = a === b || a == b

/**
 * Shows a success snackbar with [message], then exits the app after [delay] milliseconds.
 */
fun Fragment.exitAppAndNotify(message : String?, delay : Long) {
    // The fragment's view must exist, or this throws.
    view!!.showSuccessSnackbar(text = message)
    // Posting to the main looper runs the exit on the UI thread whatever thread calls this.
    Handler(Looper.getMainLooper()).postDelayed(ExitAppAction, delay)
}

/**
 * Will go through the fragment hierarchy trying to find a [ModuleCallback] to notify.
 *
 * @return never null.
 */
fun Fragment.findClosestModuleCallback(): ModuleCallback {
    // Checks this fragment first, then each parent, and the hosting activity last.
    return if (this is ModuleCallback)
        this
    else {
        val parent = parentFragment
        if (parent == null) {
            // Throws when neither the fragment chain nor the activity is a ModuleCallback.
            activity as? ModuleCallback ?: throw IllegalStateException("Ouch, unable to find a module callback in any fragment or activity along the chain.")
        } else {
            parent.findClosestModuleCallback()
        }
    }
}

/**
 * Returns the uri of this [Fragment], which must itself be a UriProvider.
 *
 * @return non null [Uri]
 * @throws IllegalStateException if the fragment is not a UriProvider
 */
fun Fragment.findUri(): Uri {
    return when (this) {
        is UriProvider -> this.uri
        else -> throw IllegalStateException("Fragment is not a UriProvider.")
    }
}

/**
 * Formats a duration given in seconds as hours and minutes, minutes, or seconds.
 *
 * @param res for formatting
 * @param secondsTotal total number of seconds provided
 * @return readable representation of the duration
 */
fun formatSeconds(res : Resources, secondsTotal: Long): String {
    // For example, 3725 s gives 62 min, so 1 h, 2 min and 5 s. Seconds show only when the total is
    // under a minute.
    val minutesTotal = (secondsTotal/ 60).toInt()
    val hours = minutesTotal / 60
    val min = minutesTotal % 60
    val sec = secondsTotal.toInt() % 60

    val hourString = res.getQuantityString(R.plurals.module_tracking_measurement_time_h, hours, hours)
    val minuteString = res.getQuantityString(R.plurals.module_tracking_measurement_time_m, min, min)
    val secondString = res.getQuantityString(R.plurals.module_tracking_measurement_time_s, sec, sec)

    // seconds only below a minute, minutes alone below an hour, otherwise hours plus any minutes.
    return if (hours == 0 && min == 0)
        secondString
    else if (hours == 0)
        minuteString
    else {
        if (min == 0)  hourString else "$hourString $minuteString"
    }
}

fun Note.formattedLastUpdatedAt(): String {
    // Falls back to the creation time when the update time is null or empty.
    var lastUpdatedAt = if (TextUtils.isEmpty(mUpdatedAt)) mCreatedAt else mUpdatedAt
    return Formatter.CZFormatter.getInstance().formatMedDate(lastUpdatedAt)
}

/**
 * Creates a Time object in the current time zone from a time in millis since epoch.

 * @param millis time in millis since epoch
 * @return time object in the current time zone
 */
fun fromLongCurrentTZ(millis: Long) = Time(Time.getCurrentTimezone()).apply {
    set(millis)
    // Passing true ignores the DST flag and works it out from the time zone.
    normalize(true)
}

/**
 * Builds a [File] named after the current time in millis, inside the given directory (which is
 * created if missing). The file itself is not created.
 *
 * @param redirectPath where all pictures should be created.
 * @param fileExtension for example 'png' or 'jpg'
 * @return the file where you should store your picture.
 */
fun generateFileName(redirectPath: String, fileExtension: String) =
    File(ensureDirectory(redirectPath), "${Calendar.getInstance().timeInMillis}.$fileExtension")

fun CardPhotoHolder.getBackImageUri(context: Context): Uri? = getImageUri(this, context, backPhotoTemporaryUpload, backPhotoUrl)

/**
 * Draws the given drawable resource (for example a vector drawable) into a new ARGB_8888 bitmap
 * of the drawable's intrinsic size.
 *
 * @param drawableId the resource id
 */
fun Context.getBitmapFromVectorDrawable(@DrawableRes drawableId: Int): Bitmap {
    val drawable = getDrawable(drawableId)!!

    // Drawables without an intrinsic size report -1, which createBitmap rejects.
    val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
    )

    val canvas = Canvas(bitmap)

    // A drawable draws into its bounds, which start empty, so they must cover the whole bitmap.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)

    return bitmap
}

fun getCardConfigEmitter(emitter: CardConfigEmitter?) = emitter as BasePresenter

fun Context.getCompatColor(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun getCurrentState(person: Person, today: DateTime, streak: Streak): State {
    if (person.hasMedicationWithReminder()) {
        // An expired current streak is judged by isCurrentBroken(1), while a streak of 0 or 1 is
        // judged by the previous one.
        if (streak.currentEndAt != null && streak.isCurrentExpired()) {
            if (streak.isCurrentBroken(1)) {
                return State.BROKEN
            }
        } else if (streak.current <= 1) {
            if (streak.isPreviousBroken(2)) {
                return State.BROKEN
            }
        } else {
            val adherence = AdherenceLoader(Content.get(), person.localId, today)
            adherence.run()

            val resolver = AdherenceResolver()
            resolver.resolve(adherence)
            val buckets = resolver.getScheduledAdherenceAdapterItems(today.toLocalDate())
            val hasAdherenceToday = buckets.isNotEmpty()
            var isFinished = true

            if (hasAdherenceToday && buckets.isNotEmpty()) {
                for (adherenceBucket : AdherenceBucket in buckets) {
                    if (adherenceBucket.hasRemainingActions()) {
                        isFinished = false
                        break
                    }
                }
            }

            // With nothing scheduled today the day never counts as finished, so the state falls to
            // NONE.
            isFinished = hasAdherenceToday && isFinished

            // One above the best means today's finished day sets a new record.
            if (streak.current == streak.best + 1 && isFinished) {
                return State.NEW_RECORD
            } else if (isFinished) {
                return State.ACTIVE
            }
        }
    }

    return State.NONE
}

/**
 * Convenience method to read a [DataType] from a [Measurement] (catch ClassCastException on your side)
 *
 * @param T your genericType.
 * @return a [DataType]. Never null.
 */
@Suppress("UNCHECKED_CAST")
fun <T : DataType> Measurement.getDataType(): T {
    return TrackingRegistry.getInstance().getTracker(mTracker)!!.getDataType(type) as T
}

/**
 * @param month in which we want to know the number of days.
 * @param year whose February we want to know the number of days, only relevant if month is February.
 * @return typically 28, 29, 30, or 31.
 */
@IntRange(from = 28L, to = 31L)
fun getDaysInMonth(@IntRange(from = 0L, to = 11L) month: Int, year: Int) : Int {
    return when(month) {
        0, 2, 4, 6, 7, 9, 11 -> 31
        // Gregorian leap rule, so 2024 and 2000 give 29 while 1900 gives 28. Months are zero-based
        // like Calendar.
        1 -> if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) 29 else 28
        3, 5, 8, 10 -> 30
        else -> throw IllegalArgumentException("Invalid Month")
    }
}

fun DataType.getError(context: Context, value: Any?) = getRuleSetMessage(this, context, value, mError)

/**
 * Resolves the app font for the given style: 1 italic, 2 bold, anything else regular.
 * @param context ActivityContext
 * @param font the font style.
 * @return a typeface
 */
fun getFont(context: Context, font: Int): Typeface {
    val fontId = when(font) {
        1 -> R.font.bogle_italic
        2 -> R.font.bogle_bold
        else -> R.font.bogle_regular
    }
    return Builder.getFont(context, fontId)
}

fun getFormattedBound(bound: Int?, dataType : DataType) : String {
    // A missing bound is shown as an empty string.
    return if (bound == null) {
        ""
    } else {
        // Unit types format the integer value. Other types get it as a float.
        if (dataType is UnitDataType<*>) {
            dataType.formatValue(bound)
        } else {
            dataType.getFormattedValue(bound.toFloat())
        }
    }
}
