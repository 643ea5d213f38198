package com.evvinex.caredroid.ktx

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * Uses the main dispatcher for coroutine execution.
 */
val UI_DISPATCHER: MainCoroutineDispatcher = Dispatchers.Main
/**
 * Use the I/O pool dispatcher for coroutine execution.
 */
val IO_POOL_DISPATCHER: CoroutineDispatcher = Dispatchers.IO
/**
 * Use the HTTP pool dispatcher for server calls: a few threads of their own, so slow requests
 * don't hold the I/O pool.
 */
val HTTP_DISPATCHER: CoroutineDispatcher = Executors.newFixedThreadPool(4) { runnable ->
    Thread(runnable, "http-dispatcher").apply { isDaemon = true }
}.asCoroutineDispatcher()

/**
 * Runs [block] on the I/O pool dispatcher and returns its result to the suspended caller.
 */
suspend fun <T> withBackgroundDispatcher(block: suspend CoroutineScope.() -> T): T =
    withContext(IO_POOL_DISPATCHER, block)

/**
 * Launches [block] on the I/O pool dispatcher, off the caller's thread.
 */
fun inBackground(block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(IO_POOL_DISPATCHER).launch(block = block)
