/*
 * Hook run on a newly built presenter that gives it the URI found from the given fragment when the
 * presenter implements AmaliaModuleUri; other presenters are left unchanged.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import androidx.fragment.app.Fragment
import androidx.transition.findUri
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter

class TrackersViewerListPresenterInitializer(val fragment: Fragment) : (BasePresenter) -> Unit {

    override fun invoke(presenter: BasePresenter) {

        if (presenter is AmaliaModuleUri) {
            presenter.uri = fragment.findUri()
        }
    }
}
