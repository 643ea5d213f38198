/*
 * States for the print screen: either the loaded samples with the path of their CSV file, or a
 * marker that no samples were found.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import com.evvinex.caredroid.careapp.model.Sample
import com.talmetec.amalia.core.ViewState

sealed class TrackingPrintViewState : ViewState {

    class SamplesLoaded(val samples: List<Sample>, val csvPath: String) : TrackingPrintViewState()

    object NoSamplesFound : TrackingPrintViewState()
}
