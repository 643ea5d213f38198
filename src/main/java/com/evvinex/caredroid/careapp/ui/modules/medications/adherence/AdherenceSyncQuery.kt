/*
 * Holds one mutable flag in a companion object, shared process-wide.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence

class AdherenceSyncQuery() {
    companion object {
        var shouldResetAdherenceSyncPeriod: Boolean = false
    }
}
