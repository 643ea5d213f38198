/*
 * Contract for a sync of items by integer ids that also supplies its module Uri and a Context.
 */
package com.evvinex.caredroid.careapp.ui.utils

import android.content.Context
import android.net.Uri

interface ModuleSync {
    fun sync(vararg ids: Int)

    fun moduleSyncUri(): Uri
    fun moduleSyncContext(): Context
}
