package com.evvinex.caredroid.careapp.ui.cards.reviews

import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences

/**
 * Keeps track of review prompt completion status.
 */
object PlayStoreReviewSharedPref : ManagedSharedPreferences("play_store_review_preferences")
