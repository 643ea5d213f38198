/*
 * Hosts the medical procedure edit screen. When the view is created, it builds a view delegate
 * around the inflated layout, wires the delegate to the closest module callback and the module
 * uri, and binds it to the presenter. The presenter comes from a saved-state ViewModel factory in
 * this fragment's store, which sets the presenter's uri before initializing it with the
 * application and a SavedStateHandle. Module actions raised by child screens are passed on to the
 * parent fragment's callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.SavedStateHandle
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.BasePresenter
import com.walmart.caredroid.R
import androidx.lifecycle.AbstractSavedStateViewModelFactory

class MedicalProceduresEditFragment : BaseFragment(), ModuleCallback {

    override fun onModuleActionAsked(uri: Uri) {
        this.moduleCallback.onModuleActionAsked(uri)
    }

	private lateinit var delegate: MedicalProceduresEditViewDelegate
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
			super.onViewCreated(view, savedInstanceState)
			
			// The delegate is tied to the view lifecycle, not the fragment, so a new one is built
			// each time the view is recreated.
			delegate = MedicalProceduresEditViewDelegate(viewLifecycleOwner, view).apply {
				moduleCallback = this@MedicalProceduresEditFragment.findClosestModuleCallback()
				
				uri = this@MedicalProceduresEditFragment.findUri()
				backPressInterceptorsCache.add(this)
			}
			
			// Reading presenter here creates it on first use; after a configuration change the
			// retained instance is reused and bound to the new delegate.
			presenter.bind(delegate)
	}

	/**
	 * This callback is separate from the one given to the delegate, and it must be the parent
	 * fragment itself. If the parent is missing or is not a ModuleCallback, the cast fails the
	 * first time an action is forwarded.
	 */
	private val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

	override fun getLayoutId() = R.layout.fragment_module_medical_procedures_edit
	
	override fun onDestroyView() {
			super.onDestroyView()
	}
		
	// Presenter lives in this fragment's ViewModelStore and receives the module uri before it is initialized
	private val presenter: MedicalProceduresEditPresenter by lazy(LazyThreadSafetyMode.NONE) {
		val externalHooks: (BasePresenter) -> Unit = { presenter ->
			if (presenter is AmaliaModuleUri) {
				presenter.uri = this@MedicalProceduresEditFragment.findUri()
			}
		}
		val factory = object : AbstractSavedStateViewModelFactory(this, null) {
			override fun <VM : ViewModel> create(key: String, modelClass: Class<VM>, handle: SavedStateHandle): VM {
				val presenter: BasePresenter = MedicalProceduresEditPresenter()
				externalHooks(presenter)
				// The uri is set by the hook before initialization runs, so the presenter already
				// has it while initializing.
				presenter.initializePresenter(requireActivity().application, handle)
				@Suppress("UNCHECKED_CAST")
				return presenter as VM
			}
		}
		// ViewModelProvider calls the factory only when the store has no presenter yet, so the uri
		// hook and initialization run once per store.
		when (val owner: LifecycleOwner = this) {
			is FragmentActivity, is Fragment ->
				ViewModelProvider(owner as ViewModelStoreOwner, factory).get(MedicalProceduresEditPresenter::class.java)
			else -> throw IllegalStateException("Unsupported lifecycle owner detected.")
		}
	}
	
	companion object {
	    @JvmStatic
	    fun newInstance(uri: Uri) = MedicalProceduresEditFragment().apply {
	        setupInstance(this, uri, false)
	    }
	}
}
