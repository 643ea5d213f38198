/*
 * Events the achievements view sends to its presenter; a click carries the tapped achievement and
 * the callback the presenter uses to open its viewer.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent

sealed class AchievementsViewViewEvent : ViewEvent {
    class AchievementClicked(@JvmField val moduleCallback: ModuleCallback, @JvmField val achievement: Achievement) : AchievementsViewViewEvent()
}
