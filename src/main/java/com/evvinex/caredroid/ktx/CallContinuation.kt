package com.evvinex.caredroid.ktx

/**
 * Every field defaults to null, so a bare instance carries no data, errors or exception.
 */
data class CallContinuation<T>(val data: T? = null, val errors: List<String>? = null, val exception: Exception? = null)
