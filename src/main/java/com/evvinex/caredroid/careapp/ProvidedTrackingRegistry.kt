/*
 * Holds one process-wide registry that maps tracker keys to their data type providers. Callers
 * build it through create, which stores it in INSTANCE for later reads.
 */
package com.evvinex.caredroid.careapp

import com.evvinex.caredroid.careapp.model.trackers.TrackerDataTypeProvider

import java.util.HashMap

class ProvidedTrackingRegistry private constructor(

        // The map of trackers to their data type providers.
        val trackerToDataTypeProviderMap: HashMap<String, TrackerDataTypeProvider>

) {
    companion object {
        @Volatile var INSTANCE: ProvidedTrackingRegistry? = null

        // Inject the provider information.
        fun create(

                trackerToDataTypeProviderMap: HashMap<String, TrackerDataTypeProvider>

        ): ProvidedTrackingRegistry {
            // Each call replaces any earlier instance, so INSTANCE always reflects the latest map.
            INSTANCE = ProvidedTrackingRegistry(trackerToDataTypeProviderMap)
            return INSTANCE ?: throw IllegalStateException("Must inject tracking registry info.")
        }
    }
}
