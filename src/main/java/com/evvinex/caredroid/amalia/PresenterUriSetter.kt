/*
 * Presenter hook that copies the fragment's findUri result onto presenters implementing
 * AmaliaModuleUri; presenters of other types are left unchanged.
 */
package com.evvinex.caredroid.amalia

import androidx.fragment.app.Fragment
import androidx.transition.findUri
import com.talmetec.amalia.core.BasePresenter

/**
 * Sets the fragment's uri on presenters implementing
 * [AmaliaModuleUri]
 */
class PresenterUriSetter(private val fragment: Fragment) : (BasePresenter) -> Unit {
    override fun invoke(presenter: BasePresenter) {
        if (presenter is AmaliaModuleUri) {
            presenter.uri = fragment.findUri()
        }
    }
}
