/*
 * Process-wide map of HTTP metrics in flight. Each single map operation is synchronized, and one
 * URL holds only one metric at a time.
 */
package com.evvinex.caredroid.careapp.controller

import com.google.firebase.perf.metrics.HttpMetric
import java.util.Collections

/**
 * Holds the performance metrics of the network calls in flight, keyed by URL: HttpExecutor starts
 * one before a call and stops and removes it after.
 */
object PerformanceController {

    val httpMetrics: MutableMap<String, HttpMetric> = Collections.synchronizedMap(HashMap())
}
