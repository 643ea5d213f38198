/*
 * Card event holding its CardConfig; moduleData is lateinit, so reading it before assignment
 * throws.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import com.evvinex.caredroid.amalia.AmaliaModuleData
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.core.ViewEvent

open class BaseCardViewItemEvent(val cardConfig: CardConfig) : ViewEvent {
    lateinit var moduleData: AmaliaModuleData
}
