package com.evvinex.caredroid.careapp.model.trackers

import com.evvinex.caredroid.careapp.model.DataType

/**
 * Interface to get DataType value
 */
interface TrackerDataTypeProvider {
    /**
     * The caller chooses T, and nothing here checks that the returned value matches it.
     */
    fun <T : DataType> getDataType(trackerDataTypeValue: String): T
}
