/*
 * The only state the adherence card renders: the medication bucket to list in its custom content.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.track

import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket
import com.talmetec.amalia.core.ViewState

sealed class AdherenceCardViewState : ViewState {
    class RenderBucket(val bucket: AdherenceBucket) : AdherenceCardViewState()
}
