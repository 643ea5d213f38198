package com.evvinex.caredroid.ktx

import retrofit2.Call
import androidx.transition.perform as performWithSession

/**
 * Executes the call built on this api while holding the session lock (see the facade's perform).
 */
inline fun <T, C> T.perform(crossinline call: T.() -> Call<C>): CallContinuation<C> =
    performWithSession(call)

/**
 * Executes the call built on [api] while holding the session lock.
 */
@JvmName("performOn")
inline fun <T, C> perform(api: T, crossinline call: T.() -> Call<C>): CallContinuation<C> =
    api.performWithSession(call)
