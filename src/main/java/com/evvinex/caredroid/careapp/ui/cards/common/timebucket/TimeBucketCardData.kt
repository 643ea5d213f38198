/*
 * Pairs a time bucket with the card config shown for it; the config can be replaced.
 */
package com.evvinex.caredroid.careapp.ui.cards.common.timebucket

import com.evvinex.caredroid.careapp.model.TimeBucket
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

class TimeBucketCardData(
    val bucket: TimeBucket,
    var cardConfig: CardConfig
)
