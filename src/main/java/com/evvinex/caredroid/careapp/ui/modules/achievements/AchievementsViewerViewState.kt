/*
 * States the achievement viewer can render. The only one is a loaded achievement, which the view
 * delegate displays.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.evvinex.caredroid.careapp.model.Achievement
import com.talmetec.amalia.core.ViewState

sealed class AchievementsViewerViewState : ViewState {
    class AchievementLoaded(val achievement: Achievement) : AchievementsViewerViewState()
}
