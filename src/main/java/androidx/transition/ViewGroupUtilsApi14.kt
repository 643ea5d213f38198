@file:JvmName("ViewGroupUtilsApi14")
@file:JvmMultifileClass

package androidx.transition

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.amalia.EditModuleInteractions
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.trackers.Measurement
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.transientdata.TransientConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.j256.ormlite.stmt.QueryBuilder
import com.squareup.picasso.Picasso
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import java.io.Closeable
import java.io.EOFException
import java.net.HttpURLConnection
import java.net.URLConnection
import java.sql.SQLException

var sInstance: Picasso? = null

fun View.activity(): FragmentActivity {
    var context = this.context
    // Walks the ContextWrapper chain; throws once the chain ends without a FragmentActivity.
    while (context is ContextWrapper) {
        if (context is FragmentActivity) return context
        context = context.baseContext
    }

    throw IllegalStateException("No host activity.")
}

/** Returns the parent [FragmentActivity] associated to this [Fragment]. Will throw an
 * [IllegalStateException] if none is found. */
fun Fragment.activityOrThrow(): FragmentActivity =
    activity ?:
        throw IllegalStateException("Did you mean to call this before the fragment was attached to an activity?")

@SuppressLint("ApplySharedPref")
fun SharedPreferences.appendStringSet(key: String, value: String) {
    // The returned set is copied before adding, since a set from getStringSet must not be
    // modified; commit writes synchronously.
    val current = getStringSet(key, hashSetOf()) as HashSet<String>
    val new = HashSet(current)
    new.add(value)
    edit(commit = true) { putStringSet(key, new) }
}

/** Apply the default font to the provided [view]. */
fun applyFont(context: Context, view: View) {
    applyFont(context, view, getFont(context, 0))
}

fun TextView?.applyText(text: String? = null, res: Int = 0) {
    // Non-blank text wins over res and is trimmed; res 0 means no resource, so the view is hidden.
    // A null receiver does nothing.
    if (!text.isNullOrBlank()) {
        this?.show()
        this?.text = text.trim()
    } else if (res != 0) {
        this?.show()
        this?.setText(res)
    } else {
        this?.hide()
    }
}

/**
 * Show this [View] and perform an action right away. If not visible, hide this [View].
 *
 * @param show whether to show or hide.
 * @param performAfterShow will be run right after the view is shown.
 */
fun View.applyVisibility(show: Boolean, performAfterShow: () -> Unit = {}) {
    if (show) {
        this.show()
        performAfterShow()
    } else {
        hide()
    }
}

fun bindMeasurements(query: QueryBuilder<Sample, Long>, samples: MutableList<Sample>): MutableList<Sample> {
    val sampleMap = samples.associateBy { it.localId }
    val measurements = AppHelper.queryBuilderFor(Measurement::class.java)
    // Unlike bindMeasurementsSafe, deleted measurements are always excluded here.
    measurements.where().`in`("parent_local_id", query).and().eq("is_deleted", false)

    for (measurement in measurements.query()) {
        sampleMap[measurement.parentLocalId]?.addMeasurement(measurement)
    }

    return samples
}

/**
 * Bind measurements to the samples [List]
 *
 * @param samples list of samples to bind measurements to
 * @param allMeasurements whether to keep deleted measurements or not
 * @return samples with measurements attached
 */
@Throws(SQLException::class)
fun bindMeasurementsSafe(samples: List<Sample>, allMeasurements: Boolean): List<Sample> {
    // Samples sharing a localId keep only the last one in the map, so earlier duplicates receive
    // no measurements.
    val sampleMap = samples.associateBy { it.localId }
    val measurements = AppHelper.queryBuilderFor(Measurement::class.java)

    val where = measurements.where()
    // A single sample is matched with eq rather than an IN list.
    if (sampleMap.size == 1) {
        where.eq("parent_local_id", sampleMap.values.first().localId)
    } else {
        where.`in`("parent_local_id", sampleMap.keys)
    }

    if (allMeasurements.not()) {
        where.and()
            .eq("is_deleted", false)
    }

    // Measurements are added to the passed samples in place; the same list is returned.
    for (measurement in measurements.query()) {
        sampleMap[measurement.parentLocalId]?.addMeasurement(measurement)
    }
    return samples
}

/**
 * Utility function that builds the card config.
 */
fun cardConfig(block: CardBuilder.() -> Unit): CardConfig {
    val builder = CardBuilder().apply(block)

    checkNotNull(builder.ownerId) { "Card owner id is required for diff util to work" }
    checkNotNull(builder.type) { "Type is required to determine style of card." }
    // auxiliaryId falls back to ownerId when not set.
    builder.auxiliaryId = builder.auxiliaryId ?: builder.ownerId

    return CardConfig(
        builder.ownerId!!,
        builder.auxiliaryId!!,
        builder.type!!,
        builder.icon,
        builder.subheading,
        builder.headline,
        null,
        builder.bannerVectorId,
        builder.body,
        builder.buttons,
        builder.overlays,
        builder.data,
        builder.embeddedContent,
        TransientConfig(
            builder.expansion
        )
    )
}

/**
 * Used to change the visibility of the keyboard
 *
 * @param open            if true, the keyboard will be shown otherwise it will be closed
 * @param focusRequestView the view the keyboard is shown for or hidden from. If null, nothing happens
 */
@SuppressLint("NewApi")
fun changeKeyboardVisibilityFromWindow(context: Context?, focusRequestView: View?, open: Boolean) {
    // A null context makes this a no-op.
    if (context == null) return
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    if (focusRequestView != null) {
        if (!open) {
            inputManager.hideSoftInputFromWindow(focusRequestView.windowToken, 0)
        } else {
            inputManager.showSoftInput(focusRequestView, 0)
        }
    }
}

/**
 * Verify that the zoom levels are valid
 *
 * @throws IllegalArgumentException Thrown if the zoom levels are invalid
 */
fun checkZoomLevels(minZoom: Float, midZoom: Float, maxZoom: Float) {
    // Zoom levels must be strictly increasing; equal values are rejected.
    require(!(minZoom >= midZoom)) { "Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value" }
    require(!(midZoom >= maxZoom)) { "Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value" }
}

/** Shuts down the current [Picasso] instance and creates a new one for the application context. */
fun clearCaches(context: Context) {
    // Throws when no instance exists; the old instance is shut down and cleared before with is
    // called.
    val instance = sInstance ?: throw NullPointerException()

    instance.shutdown()
    sInstance = null
    with(context.applicationContext)
}

/** Disconnect this connection if it is an [HttpURLConnection] */
fun URLConnection.close() {
    if (this is HttpURLConnection) {
        disconnect()
    }
}

/** Requested to close the edit module. Will display a toast if provided with a [toastMessage] */
fun EditModuleInteractions.closeEditModule(toastMessage: String?) {
    toastMessage?.let { context.toast(it) }
    moduleCallback.onModuleActionAsked(
        ModuleUri.performActionEditCloseCancelled()
            .forPerson(uri)
            .on(uri)
            .build()
    )
}

fun Activity.closeKeyboardWithDelay() {
    // currentFocus is read when the delayed call runs, not when it is posted. Handler() binds to
    // the calling thread's looper.
    Handler().postDelayed({ changeKeyboardVisibilityFromWindow(this, currentFocus, false) }, 300)
}

/** Close a [Closeable] silently */
fun Closeable?.closeSilently() {
    if (this == null) return
    try {
        close()
    } catch (ignore: Throwable) {
        // ignore
    }
}

/**
 * Picks a BitmapFactory inSampleSize from the decoded bounds in options; -1 for either limit means
 * that limit is not applied. Example: 4000x3000 with maxNumOfPixels 1,000,000 and minSideLength -1
 * gives lowerBound ceil(sqrt(12)) = 4, so the result is 4.
 */
fun computeSampleSize(options: BitmapFactory.Options, minSideLength: Int, maxNumOfPixels: Int): Int {
    val width = options.outWidth.toDouble()
    val height = options.outHeight.toDouble()

    val lowerBound = if (maxNumOfPixels == -1) {
        1
    } else {
        Math.ceil(Math.sqrt(width * height / maxNumOfPixels)).toInt()
    }
    val upperBound = if (minSideLength == -1) {
        128
    } else {
        // An image smaller than minSideLength yields 0 here, which falls below lowerBound (at
        // least 1), so the result never drops below 1.
        Math.min(Math.floor(width / minSideLength), Math.floor(height / minSideLength)).toInt()
    }

    // The pixel limit wins when both bounds disagree
    val initialSize = when {
        upperBound < lowerBound -> lowerBound
        maxNumOfPixels == -1 && minSideLength == -1 -> 1
        minSideLength == -1 -> lowerBound
        else -> upperBound
    }

    var roundedSize: Int
    // Sizes up to 8 round up to a power of two (5 -> 8); larger ones round up to a multiple of 8
    // (10 -> 16).
    if (initialSize <= 8) {
        roundedSize = 1
        while (roundedSize < initialSize) {
            roundedSize = roundedSize shl 1
        }
    } else {
        roundedSize = (initialSize + 7) / 8 * 8
    }

    return roundedSize
}

fun Response.consumeClone(block: (Response) -> Unit) {
    val clone = newBuilder().also {
        // peek() reads ahead without consuming, so the original body stays readable after the
        // clone is used.
        val source = body!!.source().peek()
        val buffer = Buffer().apply {
            // Requests the whole body into the peek buffer; an unbounded body is fully held in
            // memory.
            source.request(Long.MAX_VALUE)
            var count = Math.min(Long.MAX_VALUE, source.buffer.size)
            while (count > 0) {
                val read = source.read(this, count)
                // The source ended before the requested byte count was copied.
                if (read == -1L) throw EOFException()

                count -= read
            }
        }

        it.body(ResponseBody.create(body?.contentType(), buffer.size, buffer))
    }.build()

    // The clone is closed even when block throws; the original response is left open for the
    // caller.
    try {
        block(clone)
    } finally {
        clone.close()
    }
}

/**
 * Returns `true` if the collection is null or contains any null element.
 */
fun <T> containsNullElements(collection: Collection<T>?): Boolean {
    if (collection == null) {
        return true
    }
    for (element in collection) {
        if (element == null) {
            return true
        }
    }
    return false
}

/**
 * Get the color from an attribute resource.
 */
fun Context.convertAttrResToColorRes(res: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(res, typedValue, true)
    return typedValue.data
}

/**
 * Get the theme resource from a theme attribute resource.
 */
fun Context.convertAttrResToThemeRes(res: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(res, typedValue, true)
    return typedValue.resourceId
}
