/*
 * When invoked with a child presenter, sets the child's uri to the parent's uri.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter

class ChildUriCopier17(
    val parent: BasePresenter
) : Function1<BasePresenter, Unit> {
    override fun invoke(childPresenter: BasePresenter) {
        // This is a no-op unless both the parent and the child implement AmaliaModuleUri.
        if (parent is AmaliaModuleUri && childPresenter is AmaliaModuleUri) {
            childPresenter.uri = parent.uri
        }
    }

}
