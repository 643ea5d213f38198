/*
 * A presenter hook that acts on any BasePresenter and writes a uri only into presenters that
 * implement AmaliaModuleUri.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications

import androidx.fragment.app.Fragment
import androidx.transition.findUri
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter

// Hands the fragment's module uri to presenters that accept one.
class MedicationScanStatusCardFragmentUriSetter(private val fragment: Fragment) :
    (BasePresenter) -> Unit {

    override fun invoke(presenter: BasePresenter) {
        // Presenters without AmaliaModuleUri are left unchanged, and findUri is never called for
        // them.
        if (presenter is AmaliaModuleUri) {
            presenter.uri = fragment.findUri()
        }
    }
}
