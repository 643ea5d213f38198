package com.evvinex.caredroid.careapp.ui.cards.trackers.recommended

/**
 * Posted on the event bus once a recommended tracker card was dismissed. The dismissal lives in
 * CardsPreferences, not in an observed model, so the cards that depend on it reload on this event.
 */
class RecommendedTrackerCardDismissEvent
