package com.evvinex.caredroid.analytics

/**
 *
 * Interface for defining analytics tool capabilities
 */

interface AnalyticsTracker
