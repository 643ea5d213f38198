package com.evvinex.caredroid.careapp.ui.modules.community

/**
 * Holds three resource IDs (title, call-to-action, ciuriRes) for one community dashboard card.
 */
data class CommunityDashboardCardConfig(
        val title: Int,
        val cta: Int,
        val ciuriRes: Int
) {
    init {
        // A random card color is drawn on creation; the value is not kept.
        colors.random()
    }
}
