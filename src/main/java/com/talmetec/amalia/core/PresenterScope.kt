/*
 * Wraps a coroutine context as a CoroutineScope with two invoke operators; the block form calls
 * launch with the default start in this context and returns its Job.
 */
package com.talmetec.amalia.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A presenter's coroutine scope: cancelled when the presenter is destroyed. Besides `scope.launch`,
 * `scope { ... }` launches the block in it and `scope()` gives the scope itself.
 */
class PresenterScope(override val coroutineContext: CoroutineContext) : CoroutineScope {

    operator fun invoke(): CoroutineScope = this

    operator fun invoke(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)
}
