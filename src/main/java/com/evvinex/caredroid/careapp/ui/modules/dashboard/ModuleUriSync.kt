package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter

/**
 * Copies the uri from the parent presenter onto a child presenter
 * when both of them carry a module uri.
 */
class ModuleUriSync(private val parent: BasePresenter) : (BasePresenter) -> Unit {

    /**
     * Does nothing unless both presenters carry a module uri; the child's uri is overwritten, not
     * merged.
     */
    override fun invoke(childPresenter: BasePresenter) {
        if (parent is AmaliaModuleUri && childPresenter is AmaliaModuleUri) {
            childPresenter.uri = parent.uri
        }
    }
}
