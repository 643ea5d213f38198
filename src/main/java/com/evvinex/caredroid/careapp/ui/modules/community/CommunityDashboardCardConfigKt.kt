/*
 * Holds the fixed data for the community dashboard cards. It defines a palette of four color
 * resource ids and twelve card configs, where config n pairs the title, call-to-action and ciurl
 * string resources numbered n. Because of the JvmName, Java code sees both lists as static members
 * of CommunityDashboardCardConfigKt, and they are filled when that class first loads.
 */
@file:JvmName("CommunityDashboardCardConfigKt")

package com.evvinex.caredroid.careapp.ui.modules.community

import com.walmart.caredroid.R

/**
 * This list must stay non-empty and declared above configs. Each CommunityDashboardCardConfig init
 * calls colors.random(), which throws on an empty list. Top-level values are set in declaration
 * order, so if configs came first, colors would still be unset while it was being built.
 */
val colors: List<Int> = listOf(
        R.color.spark100,
        R.color.pure_white,
        R.color.green100,
        R.color.purple100
)

/**
 * Built once, when the file class loads. Each of the twelve entries runs the card init, so
 * colors.random() is called twelve times here, and no card keeps the color that was drawn.
 */
val configs: List<CommunityDashboardCardConfig> = listOf(
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_1,
                R.string.card_community_dashboard_cta_1,
                R.string.card_community_dashboard_ciurl_1
        ),
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_2,
                R.string.card_community_dashboard_cta_2,
                R.string.card_community_dashboard_ciurl_2
        ),
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_3,
                R.string.card_community_dashboard_cta_3,
                R.string.card_community_dashboard_ciurl_3
        ),
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_4,
                R.string.card_community_dashboard_cta_4,
                R.string.card_community_dashboard_ciurl_4
        ),
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_5,
                R.string.card_community_dashboard_cta_5,
                R.string.card_community_dashboard_ciurl_5
        ),
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_6,
                R.string.card_community_dashboard_cta_6,
                R.string.card_community_dashboard_ciurl_6
        ),
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_7,
                R.string.card_community_dashboard_cta_7,
                R.string.card_community_dashboard_ciurl_7
        ),
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_8,
                R.string.card_community_dashboard_cta_8,
                R.string.card_community_dashboard_ciurl_8
        ),
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_9,
                R.string.card_community_dashboard_cta_9,
                R.string.card_community_dashboard_ciurl_9
        ),
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_10,
                R.string.card_community_dashboard_cta_10,
                R.string.card_community_dashboard_ciurl_10
        ),
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_11,
                R.string.card_community_dashboard_cta_11,
                R.string.card_community_dashboard_ciurl_11
        ),
        CommunityDashboardCardConfig(
                R.string.card_community_dashboard_title_12,
                R.string.card_community_dashboard_cta_12,
                R.string.card_community_dashboard_ciurl_12
        )
)
