/*
 * View states for the streak card; StreakAvailable carries the streak the presenter found and the
 * delegate draws.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import com.evvinex.caredroid.careapp.model.Streak
import com.talmetec.amalia.core.ViewState

sealed class ActiveAdherenceStreakViewState : ViewState {

    class StreakAvailable(val streak: Streak) : ActiveAdherenceStreakViewState()
}
