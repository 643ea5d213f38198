package com.evvinex.caredroid.careapp.amalia

/**
 * Marks a presenter whose screen reports analytics; the events themselves are built with
 * [com.evvinex.caredroid.careapp.ui.analytics.Analytics.builder] and sent with trackEvent().
 */
interface PresenterAnalytics
