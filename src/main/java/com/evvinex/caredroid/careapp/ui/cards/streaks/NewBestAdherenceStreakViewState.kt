/*
 * Holds the streak found by the presenter so the view delegate can draw it.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import com.evvinex.caredroid.careapp.model.Streak
import com.talmetec.amalia.core.ViewState

sealed class NewBestAdherenceStreakViewState : ViewState {
    class StreakAvailable(val streak: Streak) : NewBestAdherenceStreakViewState()
}
