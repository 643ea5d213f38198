package com.evvinex.caredroid.ktx

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Uses the main dispatcher for coroutine execution.
 */
val UI_DISPATCHER: MainCoroutineDispatcher = Dispatchers.Main
/**
 * Use the I/O pool dispatcher for coroutine execution.
 */
val IO_POOL_DISPATCHER: CoroutineDispatcher = Dispatchers.IO
