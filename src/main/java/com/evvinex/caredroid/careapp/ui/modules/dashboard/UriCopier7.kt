/*
 * Hook that sets a child presenter's uri to the dashboard's uri, and leaves it unchanged unless
 * both implement AmaliaModuleUri.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter

internal class UriCopier7(
    private val dashboard: BasePresenter
) : (BasePresenter) -> Unit {

    override fun invoke(childPresenter: BasePresenter) {
        if (dashboard is AmaliaModuleUri && childPresenter is AmaliaModuleUri) {
            childPresenter.uri = dashboard.uri
        }
    }
}
