/*
 * Holds the measurement types a tracker graph can choose from, optional selection strings and a
 * fallback type.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking

class MeasurementConfig(
    val measurementTypes: List<String>,
    val listItemSelectionStrings: Array<String>?,
    val defaultMeasurementType: String
)
