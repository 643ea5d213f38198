/*
 * One-shot view states that mark when a sync starts and when it completes.
 */
package com.evvinex.caredroid.careapp.amalia

import com.talmetec.amalia.core.EphemeralState
import com.talmetec.amalia.core.ViewState

sealed class SyncViewState : ViewState {

    object SyncStarted : SyncViewState(), EphemeralState
    object SyncCompleted : SyncViewState(), EphemeralState

}
