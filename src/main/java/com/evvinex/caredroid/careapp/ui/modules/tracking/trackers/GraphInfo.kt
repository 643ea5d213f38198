/*
 * Maps measurement type to MeasurementSet; putting an existing key again replaces its set without
 * moving it in iteration order.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

/**
 * The series of one tracker graph, keyed by measurement type, in the order they were requested.
 */
class GraphInfo {
    val series: MutableMap<String, MeasurementSet> = LinkedHashMap()
}
