package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter

/**
 * Hook that passes the URI from the parent presenter to the added child presenter.
 *
 * @property parent A reference to the parent presenter.
 */
class CopyUriHook31(
        private val parent: BasePresenter
) : (BasePresenter) -> Unit {

    /**
     * Callback invoked with the added child presenter.
     *
     * @param childPresenter A reference to the added child presenter.
     */
    override fun invoke(childPresenter: BasePresenter) {
        // Check if the parent and child support URI.
        val parentUri = parent as? AmaliaModuleUri ?: return
        // Either side not implementing AmaliaModuleUri ends the hook silently, so the child keeps
        // whatever URI it had. Only the reference is assigned; the parent's later changes to its
        // own URI are not pushed again.
        val childUri = childPresenter as? AmaliaModuleUri ?: return

        // Copy the URI from the parent to the child.
        childUri.uri = parentUri.uri
    }

}
