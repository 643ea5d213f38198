/*
 * Events the achievement viewer sends out. Only a call-to-action click is defined, and it carries
 * the callback and the achievement shown.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent

sealed class AchievementsViewerViewEvent : ViewEvent {
    class CtaClicked(val moduleCallback: ModuleCallback, val achievement: Achievement) : AchievementsViewerViewEvent()
}
