/*
 * States the presenter pushes to the achievements view; AchievementsLoaded carries the person's
 * achievements, which the delegate sorts and shows.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.evvinex.caredroid.careapp.model.Achievement
import com.talmetec.amalia.core.ViewState

sealed class AchievementsViewViewState : ViewState {
    class AchievementsLoaded(@JvmField val achievements: List<Achievement>) : AchievementsViewViewState()
}
