/*
 * Holds the app's single registry of trackers and health conditions, built once through
 * createInstance and read through getInstance. Construction sorts the tracker resource table by
 * localized title and turns each entry into a Tracker. It then loads conditions and per-tracker
 * sample data types from two raw JSON resources, and passes a copy of the tracker map to
 * ProvidedTrackingRegistry. Most query methods then answer from the resulting maps while holding
 * the same lock that guards the singleton.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking

import android.content.Context
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.ProvidedTrackingRegistry
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.model.SampleType
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.model.trackers.TrackerDataTypeProvider
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerFragment
import com.evvinex.caredroid.utils.ListProcessor
import com.walmart.caredroid.R
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import org.apache.commons.io.IOUtils

class TrackingRegistry private constructor(@JvmField val mContext: Context) {

    companion object {

        /**
         * Fixed set of eight tracker types used by getCommonlyUsedTrackersType. It is filled once
         * in the companion init.
         */
        private val sCommonlyUsedTrackerTypes = HashSet<String>()
        private var sInstance: TrackingRegistry? = null
        private val sLock = Any()

        init {
            sCommonlyUsedTrackerTypes.add("bloodGlucose")
            sCommonlyUsedTrackerTypes.add("A1C")
            sCommonlyUsedTrackerTypes.add("bloodPressure")
            sCommonlyUsedTrackerTypes.add("headache")
            sCommonlyUsedTrackerTypes.add("pain")
            sCommonlyUsedTrackerTypes.add("moodOneToTen")
            sCommonlyUsedTrackerTypes.add("bodyTemperature")
            sCommonlyUsedTrackerTypes.add("bodyMass")
        }

        /**
         * If construction throws, the error is reported and null is returned. Because sInstance
         * stays null, a later call tries again. Once an instance exists, the context passed to
         * later calls is ignored.
         */
        fun createInstance(context: Context): TrackingRegistry? {
            synchronized(sLock) {
                if (sInstance == null) {
                    try {
                        sInstance = TrackingRegistry(context)
                    } catch (e: Exception) {
                        CareDroidBugReport.report("Failed to create the tracking registry", e)
                    }

                }

                return sInstance
            }
        }

        /**
         * The registry made by createInstance; throws a NullPointerException when there is none.
         */
        @JvmStatic
        fun getInstance(): TrackingRegistry {
            synchronized(sLock) {
                return sInstance!!
            }
        }
    }

    /**
     * Insertion order is the sorted title order from init, so iterating it yields trackers
     * alphabetically by localized title.
     */
    @JvmField val mTrackers = LinkedHashMap<String, Tracker>()
    private val mConditions = HashMap<String, Condition>()

    init {
        EventProvider.BUS.register(this)
        mTrackers.clear()
        mConditions.clear()

        val resources = TrackingResources.TRACKERS

        // Titles are compared lowercased with spaces removed. For example, "Blood Pressure" and
        // "body Mass" compare as "bloodpressure" and "bodymass", so the first sorts earlier.
        val sortedMap = resources.toSortedMap(Comparator { key1, key2 ->
            val resource1 = TrackingResources.TRACKERS[key1]!!
            val resource2 = TrackingResources.TRACKERS[key2]!!
            mContext.getString(resource1.mTitleResId).lowercase().replace(" ", "").compareTo(mContext.getString(resource2.mTitleResId).lowercase().replace(" ", ""))
        })

        for ((key, value) in sortedMap) {
            val tracker = Tracker(TrackerViewerFragment::class.java.getPackage().name, key, value.mTitleResId,
                    value.mIconResId, value.mDescriptionResId, value.mInfoProvider, value.mAnalyticsCode)

            mTrackers[key] = tracker
        }

        var reader: Reader? = InputStreamReader(mContext.resources.openRawResource(R.raw.tracking_conditions))
        val conditions = GsonFactory.getCacheFactory().fromJson(reader, Array<Condition>::class.java)
        for (condition in conditions) {
            // A later condition with the same mType replaces an earlier one.
            mConditions[condition.mType] = condition
        }
        IOUtils.closeQuietly(reader)

        reader = InputStreamReader(mContext.resources.openRawResource(R.raw.tracking_correlations))
        val typesConfiguration = GsonFactory.getModelsFactoryDeserializer().fromJson(reader, SampleType.Configuration::class.java)
        // Configured types with no matching tracker are skipped. For a match, the tracker's
        // existing data types are cleared and replaced by the listed ones, keyed by their type.
        for (type in typesConfiguration.types) {
            val tracker = mTrackers[type.type]
            if (tracker != null) {
                val sampleTypes = type.dataTypes
                tracker.mDataTypes.clear()
                for (sampleType in sampleTypes) {
                    tracker.mDataTypes[sampleType.type] = sampleType
                }
            }
        }
        try {
            reader!!.close()
        } catch (e: IOException) {
            // Ignored
        }

        // The provider registry gets a new HashMap holding the same Tracker objects. It shares the
        // trackers but not this map or its ordering.
        ProvidedTrackingRegistry.create(HashMap<String, TrackerDataTypeProvider>(mTrackers))
    }

    fun getAllTrackers(): List<Tracker> {
        synchronized(sLock) {
            return ArrayList(mTrackers.values)
        }
    }

    fun getAllTrackersType(): List<String> {
        synchronized(sLock) {
            // Goes through getInstance rather than this. The nested synchronized on sLock works
            // because Java monitors are reentrant.
            return ListProcessor.on(getInstance().getAllTrackers()).map { it.mType }.asList()
        }
    }

    fun getCommonlyUsedTrackersType(): List<String> {
        synchronized(sLock) {
            val processor = ListProcessor.on(getInstance().getAllTrackers())

            // Selects trackers whose type is in sCommonlyUsedTrackerTypes, then maps them to their
            // type strings.
            processor.filter(ListProcessor.ListFilter<Tracker> { tracker ->
                sCommonlyUsedTrackerTypes.contains(tracker.mType)
            })

            return processor.map { it.mType }.asList()
        }
    }

    fun getTracker(type: String): Tracker? {
        return mTrackers[type]
    }

    fun getCondition(type: String): Condition? {
        synchronized(sLock) {
            return mConditions[type]
        }
    }

    fun getEnumName(trackerType: String, fieldName: String): String? {
        // The key comes from TrackingResources.name for the tracker type and field. An unknown key
        // returns null; otherwise the string resource is resolved through the stored context.
        val id = TrackingResources.ENUM_VALUES[TrackingResources.name(trackerType, fieldName)] ?: return null

        return mContext.getString(id)
    }

    fun isSupported(type: String): Boolean {
        return mTrackers.containsKey(type)
    }
}
