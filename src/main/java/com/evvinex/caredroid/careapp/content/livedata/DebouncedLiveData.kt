package com.evvinex.caredroid.careapp.content.livedata

import androidx.lifecycle.MutableLiveData
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A [MutableLiveData] whose value is only updated through [debounce].
 *
 * Calling `setValue` or `postValue` directly always throws. Throttling is the expected behavior, so we don't want
 * to make assumptions on behalf of the user.
 */
class DebouncedLiveData<T> : MutableLiveData<T>() {

    lateinit var job: Job

    /**
     * Waits [timeoutInMillis] in the background, then sets [value] on the UI dispatcher.
     */
    fun debounce(value: T, timeoutInMillis: Long) {
        // Cancelling the pending job restarts the wait, so only the last value within the timeout
        // is emitted.
        if (::job.isInitialized) job.cancel()
        // Each call starts a fresh scope that nothing else holds, so only the cancel above stops a
        // pending update.
        job = CoroutineScope(IO_POOL_DISPATCHER).launch {
            delay(timeoutInMillis)
            withContext(UI_DISPATCHER) {
                // super is required because the overridden setValue always throws.
                super.setValue(value)
            }
        }
    }

    override fun postValue(value: T) {
        // Throwing keeps every update going through debounce and its delay.
        error("Expected call to debounce() if throttling is desired")
    }

    override fun setValue(value: T) {
        error("Expected call to debounce() if throttling is desired")
    }
}

@Suppress("UNUSED_PARAMETER")
private fun DebouncedLiveData<*>.debugLog(message: String, updateOnMain: Boolean = true) {
    // Logging is disabled in this build.
}
