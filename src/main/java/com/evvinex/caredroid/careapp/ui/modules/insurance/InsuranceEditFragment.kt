/*
 * Hosts the insurance create and edit screen as a fragment. When its view is created, it builds an
 * InsuranceEditViewDelegate around that view, gives the delegate its callback and uri, registers
 * it to intercept back presses and binds the presenter to it. Module actions raised by child code
 * are passed up to the parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.walmart.caredroid.R

/**
 * Insurance creation and edition
 */
class InsuranceEditFragment : BaseFragment(), ModuleCallback {

    //region Private properties
    private val moduleCallback by lazy {
        // Resolved on first use, and throws there if the parent fragment is absent or does not
        // implement ModuleCallback.
        parentFragment as ModuleCallback
    }

    private val presenter by presenterProviderExt<InsuranceEditPresenter>()
    //endregion

    //region Public properties
    lateinit var delegate: InsuranceEditViewDelegate
    //endregion

    //region Public methods
    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    //endregion

    //region Fragment lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(InsuranceEditViewDelegate(viewLifecycleOwner, view)) {
            // The delegate's callback comes from findClosestModuleCallback, not from the
            // parent-cast moduleCallback property above.
            moduleCallback = this@InsuranceEditFragment.findClosestModuleCallback()
            uri = this@InsuranceEditFragment.findUri()
            backPressInterceptorsCache.add(this)
            delegate = this
        }
        // Binding comes last, after delegate is assigned, because the presenter is bound to that
        // property.
        presenter.bind(delegate)
    }

    override fun getLayoutId() = R.layout.fragment_module_insurance_edit

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion

    //region Statics

    companion object {
        @JvmField
        val TAG: String = InsuranceEditFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri) = InsuranceEditFragment().apply {
            BaseFragment.setupInstance(this, uri, false)
        }
    }
    //endregion

    //region Inner classes
    class Parameters {
        //region Statics
        companion object {

            /**
             * The key name is derived from the fragment's TAG plus "label".
             */
            @JvmField
            val KEY_LABEL: String = Authorities.createKeyConst(TAG, "label")

        }

        //endregion
    }
    //endregion

}
