/*
 * For a presenter implementing AmaliaModuleUri, sets its uri from the fragment's findUri result;
 * any other presenter is left unchanged.
 */
package com.evvinex.caredroid.careapp.ui.modules.home

import androidx.fragment.app.Fragment
import androidx.transition.findUri

import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter

class ErrorAlertPresenterUriSetter(private val fragment: Fragment) : (BasePresenter) -> Unit {
    override fun invoke(presenter: BasePresenter) {
        if (presenter is AmaliaModuleUri) {
            presenter.uri = fragment.findUri()
        }
    }
}
