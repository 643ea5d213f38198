package com.evvinex.caredroid.ktx

/**
 * Every field defaults to null, so a bare instance carries no data, errors or exception.
 */
data class CallContinuation<T>(val data: T? = null, val errors: List<String>? = null, val exception: Exception? = null) {

    /**
     * Runs [block] with the data when there is some. Data, errors and exception are each checked
     * on their own, so one result can run more than one of these callbacks.
     */
    inline fun onSuccess(block: (T) -> Unit) {
        data?.let(block)
    }

    /** Runs [block] with the server's errors when there are some. */
    inline fun onFailure(block: (List<String>) -> Unit) {
        errors?.let(block)
    }

    /** Runs [block] with the exception when the call threw. */
    inline fun onException(block: (Exception) -> Unit) {
        exception?.let(block)
    }
}
