package com.evvinex.caredroid.careapp.utils

import android.os.Bundle
import androidx.transition.whenLoggable
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.model.ParceableStringIntegerMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Utility class to generate View Ids at runtime. Use [generateViewId] only
 * if you have a fragment that is *not* persisted on rotation and recreation of the activity.
 *
 * Otherwise, use [getViewId] to cache and reuse any IDs that have been generated.
 */
object ViewIdGenerator {

    /**
     * Holds the next id to hand out; starts at 1 so zero is never produced.
     */
    var viewIds = AtomicInteger(1)

    var viewIdCachedMap = ParceableStringIntegerMap()

    /**
     * Only ever set to INITIALIZED here; other states are assigned elsewhere.
     */
    var state = STATE.INITIALIZED

    enum class STATE {
        SAVED,
        RESTORED,
        INITIALIZED
    }

    /**
     * If the view ID is cached, get the cached view ID. Otherwise, generate a new one.
     */
    fun getViewId(key: String) : Int {
        // Cached ids are reused for the same key, so a recreated fragment gets the same view id it
        // had before.
        return viewIdCachedMap.getOrPut( key, {
            var generatedId = generateIntervalViewId()

            // After wraparound the counter can reach an id already cached for another key; this is
            // reported, then skipped below.
            if(viewIdCachedMap.containsValue(generatedId) ){
                // Very bad situation, we cant ensure uniqueness of view ids
                CareDroidBugReport.report(IllegalStateException("Generated an already existing id: $generatedId" +" which belonged to " + ViewIdGenerator.viewIdCachedMap.keyFromValue(generatedId)
                        + "\nViewIdCache contains ${viewIdCachedMap.size()} items."))
            }
            // Make sure we dont generate anything existing
            while (ViewIdGenerator.viewIdCachedMap.containsValue(generatedId)) {
                generatedId = generateIntervalViewId()
            }
            whenLoggable("CZFragmentRefactor", "Newly generated, $key -> $generatedId")
            generatedId
        })
    }

    /**
     * Generate a non-persisted Id, does NOT cache the ID. Only use this if the fragment
     * is not persisted on activity rotations.
     */
    fun generateViewId(): Int {
        val generatedId = generateIntervalViewId()
        whenLoggable("CZFragmentRefactor", "Generated non-persisted view id: $generatedId")
        return generatedId
    }

    private const val KEY_VIEW_ID_CACHE = "ViewIdGenerator.viewIdCachedMap"

    /**
     * Keeps the cached ids in the activity's saved state, so they survive the death of the process.
     */
    fun saveState(outState: Bundle) {
        outState.putParcelable(KEY_VIEW_ID_CACHE, viewIdCachedMap)
        state = STATE.SAVED
    }

    /**
     * Takes back the ids saved by [saveState] when this process has none cached yet (it was
     * restarted), and goes on counting after the last of them.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        val savedMap = savedInstanceState?.getParcelable<ParceableStringIntegerMap>(KEY_VIEW_ID_CACHE) ?: return
        if (viewIdCachedMap.empty()) {
            viewIdCachedMap = savedMap
            savedMap.lastValue()?.let { lastId ->
                viewIds.set(if (lastId + 1 > 0x00FFFFFF) 1 else lastId + 1)
            }
        }
        state = STATE.RESTORED
    }

    /**
     * Returns ids from 1 to 0x00FFFFFF, then wraps back to 1.
     */
    fun generateIntervalViewId(): Int {
        while (true) {
            val result = viewIds.get()
            var newValue = result + 1
            // Wrap around to 1 once past 0x00FFFFFF
            if (newValue > 0x00FFFFFF) {
                newValue = 1
            }
            // The compare-and-set retries if another thread advanced the counter first, so no two
            // callers receive the same value in one pass.
            if (viewIds.compareAndSet(result, newValue)) {
                return result
            }
        }
    }
}
