/*
 * Declares the call that starts the initial sync for a session.
 */
package com.evvinex.caredroid.service.api

import android.content.Context

import com.evvinex.caredroid.careapp.model.base.Session

interface InitialSyncApi {
    fun start(context: Context, session: Session)
}
