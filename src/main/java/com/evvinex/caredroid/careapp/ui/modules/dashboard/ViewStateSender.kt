/*
 * Forwards each view state to the dashboard's view state channel from a new coroutine in
 * sendViewStateScope, so invoke returns without awaiting the send.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import androidx.lifecycle.LifecycleOwner
import com.talmetec.amalia.core.ViewState
import kotlinx.coroutines.launch

internal class ViewStateSender(
    private val dashboard: DashboardPresenter,
    owner: LifecycleOwner
) : (ViewState) -> Unit {

    override fun invoke(state: ViewState) {
        dashboard.sendViewStateScope.launch {
            dashboard.viewStateChannel.send(state)
        }
    }
}
