/*
 * Marker interface for lifecycle observers using DefaultLifecycleObserver's per-event callbacks.
 */
package com.evvinex.caredroid.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver

interface LifecycleEventCallbackObserver: DefaultLifecycleObserver
