package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks

import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.ui.view.StreakStatsView

/**
 * Model to display a streak.
 * @property[streak] The [Streak] to display.
 * @property[refreshState] The [StreakStatsView.RefreshState] of this card.
 */
data class AdherenceStreakCardData(val streak: Streak, val refreshState: StreakStatsView.RefreshState)
