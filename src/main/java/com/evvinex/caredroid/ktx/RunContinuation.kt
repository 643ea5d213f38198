package com.evvinex.caredroid.ktx

/**
 * Outcome of a block run off the main thread: the exception it ended with, or null.
 */
data class RunContinuation(val exception: Exception? = null)
