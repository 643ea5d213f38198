/*
 * Extends the same JVM class, ViewGroupUtilsApi14, with helpers for measurement tracking, calendar
 * text and animation. It picks the entry fragment for a DataType, resolves card photo URIs, caches
 * display names, inflates PropertyValuesHolders from typed attributes, builds a pulse animator,
 * converts dp to pixels, reads URI query codes and builds recurrence and validation text. Two
 * pieces of top-level state matter: sPrefs must be assigned before getPreferred runs, and the
 * monthly weekday arrays are filled lazily on the first matching recurrence and then reused.
 * getRuleSetMessage formats its bounds through getFormattedBound, and getImageUri serves both
 * sides of a card photo.
 */
@file:JvmName("ViewGroupUtilsApi14")
@file:JvmMultifileClass

package androidx.transition

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.content.res.TypedArray
import android.net.Uri
import android.support.v4.media.MediaDescriptionCompatApi21
import android.text.TextUtils
import android.text.format.Time
import android.util.TimeFormatException
import android.util.TypedValue
import android.view.InflateException
import android.view.View
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.CardPhotoHolder
import com.evvinex.caredroid.careapp.model.DataType
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.trackers.EnumDataType
import com.evvinex.caredroid.careapp.model.trackers.FloatDataType
import com.evvinex.caredroid.careapp.model.trackers.HeadacheDurationDataType
import com.evvinex.caredroid.careapp.model.trackers.HeightDataType
import com.evvinex.caredroid.careapp.model.trackers.NumberDataType
import com.evvinex.caredroid.careapp.model.trackers.PainDurationDataType
import com.evvinex.caredroid.careapp.model.trackers.ScaleDataType
import com.evvinex.caredroid.careapp.model.trackers.SleepDurationDataType
import com.evvinex.caredroid.careapp.model.trackers.TemperatureDataType
import com.evvinex.caredroid.careapp.model.trackers.UnsupportedDataType
import com.evvinex.caredroid.careapp.model.trackers.ValueRules
import com.evvinex.caredroid.careapp.model.trackers.WeightDataType
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingResources
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.EnumMeasurementFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.FloatMeasurementFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.HeightMeasurementFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.NumberMeasurementFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.PainDurationMeasurementFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.SeekBarMeasurementFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.SleepDurationMeasurementFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.TemperatureMeasurementFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.WeightMeasurementFragment
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.walmart.caredroid.R
import java.io.File
import java.sql.SQLException
import java.util.Arrays
import java.util.Locale


        /**
         * Returns the fragment class for this measurement type rather than an instance, so each
         * access only walks the type checks. null comes back only for UnsupportedDataType.
         */
        val DataType.fragmentClassForType: Class<out BaseMeasurementFragment<*>>?
            get() {
                val fragmentClass: Class<out BaseMeasurementFragment<*>>
                // The first matching check wins. A subclass of an earlier type would get that
                // type's fragment.
                if (this is EnumDataType) {
                    fragmentClass = EnumMeasurementFragment::class.java

                } else if (this is FloatDataType) {
                    fragmentClass = FloatMeasurementFragment::class.java

                } else if (this is HeadacheDurationDataType) {
                    // Headache durations reuse the pain-duration fragment.
                    fragmentClass = PainDurationMeasurementFragment::class.java

                } else if (this is HeightDataType) {
                    fragmentClass = HeightMeasurementFragment::class.java

                } else if (this is NumberDataType) {
                    fragmentClass = NumberMeasurementFragment::class.java

                } else if (this is PainDurationDataType) {
                    fragmentClass = PainDurationMeasurementFragment::class.java

                } else if (this is ScaleDataType) {
                    fragmentClass = SeekBarMeasurementFragment::class.java

                } else if (this is SleepDurationDataType) {
                    fragmentClass = SleepDurationMeasurementFragment::class.java

                } else if (this is TemperatureDataType) {
                    fragmentClass = TemperatureMeasurementFragment::class.java

                } else if (this is UnsupportedDataType) {
                    // Unsupported types have no fragment. Callers get null instead of an
                    // exception.
                    return null

                } else if (this is WeightDataType) {
                    fragmentClass = WeightMeasurementFragment::class.java

                } else {
                    // Any DataType subclass not listed above fails fast.
                    throw IllegalStateException("Unsupported fragmentClass for the given datatype")
                }
                return fragmentClass
            }

        /**
         * The front-side counterpart of getBackImageUri. It passes the front upload name and url,
         * so the two sides never mix their cached files.
         */
        fun CardPhotoHolder.getFrontImageUri(context: Context): Uri? =
                getImageUri(this, context, frontPhotoTemporaryUpload, frontPhotoUrl)

        // Prefers the locally scanned image of the session, falls back to the remote url
        fun getImageUri(holder: CardPhotoHolder, context: Context, temporaryUpload: String?, photoUrl: String?): Uri? {
            // Set only when a cached scan file is found, which decides between the two uri sources
            // below.
            var imageFile: File? = null
            // The local scan is used only when both the session id and the temporary upload name
            // are present and the cached file still exists.
            if (!TextUtils.isEmpty(holder.clientSessionId) && !TextUtils.isEmpty(temporaryUpload)) {
                val file = ScanCache.get(context).getImageFile(holder.clientSessionId, temporaryUpload)
                if (file.exists()) {
                    imageFile = file
                }
            }
            var uri: Uri? = null
            if (imageFile != null) {
                // A cached file becomes a file-scheme Uri pointing at local storage.
                uri = Uri.fromFile(imageFile)
            } else if (!TextUtils.isEmpty(photoUrl)) {
                // Uri.parse does not validate, so any non-empty url text becomes a Uri, even one
                // that later fails to load.
                uri = Uri.parse(photoUrl)
            }
            // null when there is neither an existing cached file nor a non-empty url.
            return uri
        }

        /**
         * A getter rather than a stored value, so every access builds a new array. A caller
         * changing its copy does not affect other callers.
         */
        val moduleNames: Array<String>
            get() = arrayOf("evvinex", "settings", "home", "calendar", "inbox_messages", "inbox", "adherence", "medications", "medications_share_previews", "contacts", "web_view", "files", "more", "comments", "journal", "notes", "profile", "wallet", "tracking_setup", "tracking", "tracking_reminder", "to-dos", "medications_scan_promote", "scanner", "insurance", "notifications", "icons_debug", "debug_ciuri", "share_with", "share_with_someone", "share_with_beloved", "web_flow", "flow", "onboarding_flow", "settings_notifications_sounds", "referrals", "achievements", "medical_procedures", "auth", "dashboard", "excluded_user", "tracking_target", "tracking_print", "community_posts", "community_category_group", "community_profile", "community", "community_topics", "accept_invitation", "approve_invitation")


        /**
         * Shared by every getPreferred call. Nothing here assigns it, so the caller must set it,
         * typically once, before any unit lookup.
         */
        lateinit var sPrefs: SharedPreferences

        val DataType.name: String?
            get() {
                // The name is cached in mName. When no resource matches, null is not cached, so
                // the lookup repeats on every access.
                if (mName == null) {
                    // Requires TrackingRegistry to be initialised. A null instance throws here.
                    val registry = TrackingRegistry.getInstance()!!
                    // The lookup key combines tracker type and measurement type, and a pair with
                    // no entry in MEASUREMENT_NAMES gives a null resource id.
                    val nameRes = TrackingResources.MEASUREMENT_NAMES[TrackingResources.name(mTrackerType, mType)]
                    // The string is read through the registry's context, so it reflects that
                    // context's language at first access and then stays cached in mName even if
                    // the language changes.
                    mName = if (nameRes != null) registry.mContext.getString(nameRes) else null
                }
                return mName
            }

        /**
         * Builds a PropertyValuesHolder for propertyName from the from and to attributes of a
         * TypedArray. It chooses path morphing, float, int or color handling from valueType, and
         * can return null. Any valueType other than 0, 2, 3 and 4, for example 1, takes the int
         * branch without an evaluator.
         */
        fun getPVH(a: TypedArray, valueType: Int, valueFromId: Int, valueToId: Int, propertyName: String): PropertyValuesHolder? {
            // The parameter is shadowed by a var so the undefined type can be replaced by an
            // inferred one.
            var valueType = valueType
            var valuesHolder: PropertyValuesHolder? = null
            // peekValue returns null for an attribute that is not set, which is how hasFrom and
            // hasTo tell a missing end from a real zero.
            val tvFrom = a.peekValue(valueFromId)
            val hasFrom = tvFrom != null
            // A missing end gets type 0. The branches below check hasFrom or hasTo before trusting
            // fromType, except the float branch with no from value.
            val fromType = if (hasFrom) tvFrom.type else 0
            val tvTo = a.peekValue(valueToId)
            val hasTo = tvTo != null
            val toType = if (hasTo) tvTo.type else 0
            // 4: value type left undefined
            if (valueType == 4) {
                // Check whether it's color type.
                val isColorType = hasFrom && fromType.isColorType() || hasTo && toType.isColorType()
                // Color type (3) gets an ArgbEvaluator assigned in the PropertyValuesHolder.
                // This is necessary for interpolating between two colors (e.g. COLOR_DRAWABLE).
                if (isColorType) {
                    valueType = 3
                } else {
                    // Nothing specified to infer color type. Just treat it as float type (0) now.
                    valueType = 0
                }
            }

            // Computed after the inference step, so an undefined type with no color end becomes a
            // float holder.
            val getFloats = valueType == 0
            // 2: path data
            if (valueType == 2) {
                // Path strings are read raw, and either may be null when its attribute is absent.
                val fromString = a.getString(valueFromId)
                val toString = a.getString(valueToId)
                val nodesFrom = MediaDescriptionCompatApi21.Builder.createNodesFromPathData(fromString)
                val nodesTo = MediaDescriptionCompatApi21.Builder.createNodesFromPathData(toString)
                // If neither string parses into path nodes, the method returns null.
                if (nodesFrom != null || nodesTo != null) {
                    if (nodesFrom != null) {
                        val evaluator = AnimatorInflaterCompat.PathDataEvaluator()
                        if (nodesTo != null) {
                            if (MediaDescriptionCompatApi21.Builder.canMorph(nodesFrom, nodesTo)) {
                                // With both ends the holder morphs between the two node sets
                                // through the path evaluator.
                                valuesHolder = PropertyValuesHolder.ofObject(propertyName, evaluator, *arrayOf(nodesFrom, nodesTo))
                            } else {
                                // Two path values that cannot morph into each other fail inflation
                                // here instead of producing a broken animation.
                                throw InflateException(" Can't morph from $fromString to $toString")
                            }
                        } else {
                            // A single value leaves the start to the animator, which then starts
                            // from the property's current value.
                            valuesHolder = PropertyValuesHolder.ofObject(propertyName, evaluator, *arrayOf(nodesFrom))
                        }
                    } else if (nodesTo != null) {
                        // A lone to path gives the same one-value holder as a lone from path, so
                        // the two cases cannot be told apart afterwards.
                        valuesHolder = PropertyValuesHolder.ofObject(propertyName, AnimatorInflaterCompat.PathDataEvaluator(), *arrayOf(nodesTo))
                    }
                }
            } else {
                // Only colour holders get an evaluator. Int and float holders keep the default
                // numeric evaluation.
                val evaluator = if (valueType == 3)
                    ArgbEvaluator.getInstance()
                else
                    null

                // The float branch always produces a holder, even when both ends are missing,
                // because the to value then falls back to 0f.
                if (getFloats) {
                    if (hasFrom) {
                        val valueFrom: Float
                        // getDimension converts dimension units such as dp to pixels with the
                        // resources' display metrics, while other types are read as plain floats.
                        if (fromType == TypedValue.TYPE_DIMENSION) {
                            valueFrom = a.getDimension(valueFromId, 0f)
                        } else {
                            valueFrom = a.getFloat(valueFromId, 0f)
                        }
                        if (hasTo) {
                            val valueTo: Float
                            if (toType == TypedValue.TYPE_DIMENSION) {
                                valueTo = a.getDimension(valueToId, 0f)
                            } else {
                                valueTo = a.getFloat(valueToId, 0f)
                            }
                            valuesHolder = PropertyValuesHolder.ofFloat(propertyName, valueFrom, valueTo)
                        } else {
                            valuesHolder = PropertyValuesHolder.ofFloat(propertyName, valueFrom)
                        }
                    } else {
                        // Reached when there is no from value. The to value is read even when
                        // hasTo is false, in which case getFloat returns its 0f default.
                        val valueTo: Float
                        if (toType == TypedValue.TYPE_DIMENSION) {
                            valueTo = a.getDimension(valueToId, 0f)
                        } else {
                            valueTo = a.getFloat(valueToId, 0f)
                        }
                        valuesHolder = PropertyValuesHolder.ofFloat(propertyName, valueTo)
                    }
                } else {
                    if (hasFrom) {
                        val valueFrom: Int
                        // Each end is read by its own type, so a dimension from value and a color
                        // to value are handled independently.
                        if (fromType == TypedValue.TYPE_DIMENSION) {
                            // Dimensions are truncated to whole pixels for int holders.
                            valueFrom = a.getDimension(valueFromId, 0f).toInt()
                        } else if (fromType.isColorType()) {
                            // getColor resolves both literal colors and color references to one
                            // packed ARGB int.
                            valueFrom = a.getColor(valueFromId, 0)
                        } else {
                            valueFrom = a.getInt(valueFromId, 0)
                        }
                        if (hasTo) {
                            val valueTo: Int
                            if (toType == TypedValue.TYPE_DIMENSION) {
                                valueTo = a.getDimension(valueToId, 0f).toInt()
                            } else if (toType.isColorType()) {
                                valueTo = a.getColor(valueToId, 0)
                            } else {
                                valueTo = a.getInt(valueToId, 0)
                            }
                            // Two ints give a fixed start and end. The ArgbEvaluator is attached
                            // after this when the type is a colour.
                            valuesHolder = PropertyValuesHolder.ofInt(propertyName, valueFrom, valueTo)
                        } else {
                            valuesHolder = PropertyValuesHolder.ofInt(propertyName, valueFrom)
                        }
                    } else {
                        // Unlike the float branch, the int branch returns null when neither end is
                        // present.
                        if (hasTo) {
                            val valueTo: Int
                            if (toType == TypedValue.TYPE_DIMENSION) {
                                valueTo = a.getDimension(valueToId, 0f).toInt()
                            } else if (toType.isColorType()) {
                                valueTo = a.getColor(valueToId, 0)
                            } else {
                                valueTo = a.getInt(valueToId, 0)
                            }
                            valuesHolder = PropertyValuesHolder.ofInt(propertyName, valueTo)
                        }
                    }
                }

                // Only colour holders get an evaluator. Packed ARGB ints must be blended per
                // channel, not as plain integers.
                if (valuesHolder != null && evaluator != null) {
                    valuesHolder.setEvaluator(evaluator)
                }
            }
            // null when neither path string produced nodes, or when a non-float type had neither
            // end set.
            return valuesHolder
        }

        val Long.person: Person?
            get(){
                try {
                    // Returns only a row that is not soft-deleted, and null when none matches.
                    // SQLException is rethrown unchecked so the getter needs no throws clause.
                    return Content.get().getBaseDao(Person::class.java).queryBuilder().where().eq("_id", this).and().eq("is_deleted", false).queryForFirst() as Person?
                } catch (e: SQLException) {
                    // Wrapping keeps the SQLException as the cause, so its stack trace and message
                    // stay available to whoever catches the RuntimeException.
                    throw RuntimeException(e)
                }

            }


        fun getPreferred(method: String): Int {
            val key = AppHelper.concatStrings("unit.", method)
            // The default locale is read on every call, so a locale change affects any method with
            // no stored unit choice.
            val code = Locale.getDefault().country
            val defaultUnit = if (code == null)
                // Countries US, LR and MM default to unit 0 and all others to 1. An empty country
                // code also gives 1. A value stored under "unit.<method>" overrides the default.
                1
            else
                when (code) {
                    "US", "LR", "MM" -> 0
                    else -> 1
                }
            // sPrefs must be assigned before this call. Otherwise lateinit throws.
            return sPrefs.getInt(key, defaultUnit)
        }

        fun getPulseAnimator(target: View, v1: Float, v2: Float): ObjectAnimator {
            // Scale starts and ends at 1. It reaches v1 at 27.5% and v2 at 69% of the run.
            val scaleAnimStart = Keyframe.ofFloat(0f, 1f)
            val scaleAnimMid = Keyframe.ofFloat(0.275f, v1)
            val scaleAnimEnd = Keyframe.ofFloat(0.69f, v2)
            val scaleAnimEndEnd = Keyframe.ofFloat(1f, 1f)
            // Both holders share the same keyframe objects, so X and Y scale stay equal at every
            // point and the pulse never distorts the view.
            val pvhScaleX = PropertyValuesHolder.ofKeyframe("scaleX", scaleAnimStart, scaleAnimMid, scaleAnimEnd, scaleAnimEndEnd)
            val pvhScaleY = PropertyValuesHolder.ofKeyframe("scaleY", scaleAnimStart, scaleAnimMid, scaleAnimEnd, scaleAnimEndEnd)
            // The animator is returned unstarted. Because the last keyframe is 1, the target's
            // scale ends at 1 whatever v1 and v2 are.
            val pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY)
            // 17 * 32 = 544 ms, so v1 is reached near 150 ms and v2 near 375 ms.
            pulseAnimator.duration = (17 * 32).toLong()
            return pulseAnimator
        }

        fun getPx(dp: Int): Int {
            // Truncates toward zero. For example, 3 dp at density 2.625 is 7.875, which becomes 7.
            return getPxAsFloat(dp).toInt()
        }

        fun getPxAsFloat(dp: Int): Float {
            // Uses the system display density, not a context's resources.
            val displayMetrics = Resources.getSystem().displayMetrics
            // For example, 16 dp at density 3.0 gives 48.0 px.
            return dp.toFloat() * displayMetrics.density
        }

        fun getRationaleType(uri: Uri): Int {
            // Only the first value is read when the parameter repeats, and getQueryParameter
            // throws UnsupportedOperationException for a non-hierarchical uri.
            val rationaleString = uri.getQueryParameter("rationale_type")
            // A missing or empty parameter gives 0. A non-numeric value throws
            // NumberFormatException.
            return if (TextUtils.isEmpty(rationaleString)) 0 else Integer.valueOf(rationaleString)!!
        }

        fun getRequestCode(uri: Uri): Int {
            // The -1 default keeps a missing code apart from a real code of 0.
            val requestCodeString = uri.getQueryParameter("request_code")
            // A missing or empty parameter gives -1. A non-numeric value throws
            // NumberFormatException.
            return if (TextUtils.isEmpty(requestCodeString)) -1 else Integer.valueOf(requestCodeString)!!
        }

        /**
         * Resource ids of the per-weekday ordinal arrays, with index 0 for Sunday to match
         * Time.weekDay. They are filled on the first monthly rule with one BYDAY entry and kept
         * afterwards.
         */
        var mMonthRepeatByDayOfWeekIds: IntArray? = null
        /**
         * One slot per weekday, each null until that weekday's strings are first needed.
         */
        var mMonthRepeatByDayOfWeekStrs: Array<Array<String>?>? = null

        /**
         * Builds recurrence text: frequency text, then optional day detail, then an optional end
         * date. It returns null for any other frequency, and for a weekly rule that has neither
         * BYDAY entries nor a start date.
         */
        fun getRepeatString(context: Context, r: Resources, recurrence: EventRecurrence, includeEndString: Boolean): String? {
            val endString: String
            // Without the end part, every branch below appends an empty string and the result is
            // only the frequency text.
            if (includeEndString) {
                val sb = StringBuilder()
                if (recurrence.until != null) {
                    try {
                        // An until value that fails to parse leaves endString empty, and the rest
                        // of the text is still built.
                        val endTime = Time()
                        endTime.parse(recurrence.until)
                        sb.append(r.getString(R.string.module_calendar_recurrence_end_on_date, android.text.format.DateUtils.formatDateTime(context, endTime.toMillis(false),
                                131072)))
                    } catch (e: TimeFormatException) {
                        // Ignore this exception - we just won't append on the end string
                    }

                }
                // endString is empty when until is null or failed to parse.
                endString = sb.toString()
            } else {
                endString = ""
            }

            var interval = recurrence.interval
            // An interval of zero or less is shown the same as an interval of 1.
            if (interval <= 1) {
                interval = 1
            }
            when (recurrence.freq) {
                // interval picks the plural form and also fills the format argument, so an
                // interval of 3 selects the plural and inserts 3.
                EventRecurrence.DAILY -> return AppHelper.appendTwoStrings(StringBuilder(), r.getQuantityString(R.plurals.daily, interval, Integer.valueOf(interval)), endString)

                EventRecurrence.WEEKLY -> {
                    var everyWeekday = false
                    if (recurrence.freq == EventRecurrence.WEEKLY) {
                        val dayCount = recurrence.bydayCount
                        // Counts as every weekday only with exactly five entries and none on
                        // Saturday or Sunday. Repeated entries are not checked.
                        if (dayCount == 5) {
                            everyWeekday = true
                            var i = 0
                            // Any Saturday or Sunday entry cancels the every-weekday text and
                            // falls through to the listed days.
                            while (i < dayCount) {
                                val day = recurrence.byday[i]
                                if (day == EventRecurrence.SU || day == EventRecurrence.SA) {
                                    everyWeekday = false
                                    break
                                }
                                i++
                            }
                        }
                    }
                    if (everyWeekday) {
                        // endString is joined directly with no separator, so any spacing must come
                        // from the resources.
                        return r.getString(R.string.module_calendar_recurrence_every_weekday) + endString
                    } else {
                        var dayString: String
                        var dayStringLength = 20
                        // A single day is formatted with length 10 and several days with 20.
                        if (recurrence.bydayCount == 1) {
                            dayStringLength = 10
                        }
                        dayString = ""
                        val bydayNum = recurrence.bydayCount
                        if (bydayNum > 0) {
                            val dayList = StringBuilder()
                            // Index of the last day. The loop stops before it so the list gets no
                            // trailing separator.
                            val length = bydayNum - 1
                            // Three entries give the first two, each followed by ", ", and the
                            // last is then added alone.
                            var i = 0
                            while (i < length) {
                                // Each entry goes through dayToString, which throws for a value
                                // outside its seven single-day flags.
                                dayList.append(dayToString(recurrence.byday[i], dayStringLength))
                                dayList.append(", ")
                                i++
                            }
                            // Add the last day to the list
                            dayList.append(dayToString(recurrence.byday[length], dayStringLength))
                            dayString = dayList.toString()
                        } else {
                            // With no BYDAY entries, the start date's weekday is named instead.
                            // Without a start date there is nothing to name, so the method returns
                            // null.
                            val startTime = recurrence.startDate
                            if (startTime != null) {
                                dayString = dayToString(EventRecurrence.timeDay2Day(startTime.weekDay), 10)
                            } else {
                                return null
                            }
                        }
                        // The weekly plural receives interval twice: once to choose the form, and
                        // again as the first argument before dayString.
                        return AppHelper.appendTwoStrings(StringBuilder(), r.getQuantityString(R.plurals.weekly, interval, Integer.valueOf(interval), dayString), endString)
                    }
                }

                EventRecurrence.MONTHLY -> {
                    if (recurrence.bydayCount == 1) {
                        // Only a single BYDAY entry adds the "nth weekday" detail. The weekday
                        // comes from the start date, not from byday, and indexes the Sunday-first
                        // id array.
                        val weekDay = recurrence.startDate?.weekDay
                        // Without a start date the ordinal detail is skipped and only the plain
                        // monthly text is returned.
                        if (weekDay != null) {
                            if (mMonthRepeatByDayOfWeekIds == null) {
                                mMonthRepeatByDayOfWeekIds = intArrayOf(R.array.repeat_by_nth_sun,
                                        R.array.repeat_by_nth_mon,
                                        R.array.repeat_by_nth_tues,
                                        R.array.repeat_by_nth_wed,
                                        R.array.repeat_by_nth_thurs,
                                        R.array.repeat_by_nth_fri,
                                        R.array.repeat_by_nth_sat)
                            }

                            if (mMonthRepeatByDayOfWeekStrs == null) {
                                mMonthRepeatByDayOfWeekStrs = arrayOfNulls(7)
                            }
                            // These strings are loaded once per weekday and kept for later calls.
                            // A later call with a different Resources still gets the strings from
                            // the first load.
                            if (mMonthRepeatByDayOfWeekStrs!![weekDay] == null) {
                                mMonthRepeatByDayOfWeekStrs!![weekDay] = r.getStringArray(mMonthRepeatByDayOfWeekIds!![weekDay])
                            }

                            // Index of the weekday's occurrence within the month, from the start
                            // date. Day 15 gives (15 - 1) / 7 = 2, the third occurrence, and days
                            // 29 to 31 give 4, so each array from mMonthRepeatByDayOfWeekIds needs
                            // at least five entries.
                            val what = (recurrence.startDate.monthDay - 1) / 7

                            return r.getString(R.string.module_calendar_recurrence_monthly) + " (" + mMonthRepeatByDayOfWeekStrs!![weekDay]!![what] + ")" + endString
                        }
                    }
                    // Reached for monthly rules with zero or several BYDAY entries, or with no
                    // start date.
                    return r.getString(R.string.module_calendar_recurrence_monthly) + endString
                }
                // Yearly rules never list days or ordinals, only the plain yearly text and the
                // optional end.
                EventRecurrence.YEARLY -> return r.getString(R.string.module_calendar_recurrence_yearly_plain) + endString
                else -> return null
            }
        }

        /**
         * Builds the validation message for a measurement value against its rules, or returns null
         * when the value passes. For example, with min 10 and max 20, a value of 25 gives the
         * between message with 10 and 20, and with only min 10, a value of 5 gives the more-than
         * message with 10.
         */
        fun getRuleSetMessage(type: DataType, context: Context, value: Any?, rules: ValueRules?): String? {
            // A value that is not a Number, or null rules, never produces a message.
            if (value is Number && rules != null) {
                val floatValue = value.toFloat()

                // All three bounds are formatted before the checks, even when unused. A null mMin
                // or mMax formats as an empty string.
                val minValueDisplay = getFormattedBound(0, type)
                val lowerValueDisplay = getFormattedBound(rules.mMin, type)
                val upperValueDisplay = getFormattedBound(rules.mMax, type)

                // The zero check comes first, so a disallowed zero reports "more than 0" even when
                // it lies inside min and max.
                if (floatValue == 0f && rules.mAllowZero == false) {
                    // The zero message uses the formatted 0, not the rule's minimum.
                    return context.getString(R.string.module_tracking_edit_validation_more_than, minValueDisplay)
                } else if (rules.mMin != null && rules.mMax != null) {
                    // With both bounds present they are inclusive, so a value equal to mMin or
                    // mMax produces no message.
                    if (floatValue < rules.mMin || floatValue > rules.mMax)
                        return context.getString(R.string.module_tracking_edit_validation_between, lowerValueDisplay, upperValueDisplay)
                } else if (rules.mMin != null && floatValue < rules.mMin) {
                    return context.getString(R.string.module_tracking_edit_validation_more_than, lowerValueDisplay)
                } else if (rules.mMax != null && floatValue > rules.mMax) {
                    return context.getString(R.string.module_tracking_edit_validation_less_than, upperValueDisplay)
                }
            }
            return null
        }

        /**
         * A non-null url is passed straight to load, so a blank url is not filtered here.
         */
        fun getRequestCreator(url: String?): RequestCreator? {
            // A null url returns null without starting a load.
            return if (url != null) {
                load(url)
            } else null
        }
