/*
 * Global sync-state snapshot for user account settings, with no record id. The factories fix
 * progress, error and syncing flag for each phase: 0 at start, 100 at finish, and 0 with an
 * exception on failure.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

data class UserAccountSettingsSyncEvent(val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {

    companion object {

        @Produce
        @JvmStatic
        fun start(): UserAccountSettingsSyncEvent {
            return UserAccountSettingsSyncEvent(0, null, true)
        }

        @Produce
        fun progress(progress: Int): UserAccountSettingsSyncEvent {
            return UserAccountSettingsSyncEvent(progress, null, true)
        }

        @Produce
        @JvmStatic
        fun finish(): UserAccountSettingsSyncEvent {
            return UserAccountSettingsSyncEvent(100, null, false)
        }

        @Produce
        @JvmStatic
        fun failed(result: CareDroidException): UserAccountSettingsSyncEvent {
            return UserAccountSettingsSyncEvent(0, result, false)
        }

    }

}
