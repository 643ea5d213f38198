/*
 * Builds the screen for editing a tracker's targets. When the view is created, it makes a view
 * delegate, adds one child measurement fragment for each data type of the delegate's tracker, and
 * then binds the delegate to a presenter held as a ViewModel. The presenter is created lazily on
 * first use and gets the screen uri and saved state before it is initialized. Module actions
 * raised through this fragment are passed on to the parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import com.evvinex.caredroid.careapp.ui.components.apptoolbar.application
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import androidx.transition.fragmentClassForType
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment
import com.walmart.caredroid.R

class TrackerTargetEditFragment : BaseFragment(), ModuleCallback {
    override fun getLayoutId(): Int = R.layout.fragment_module_tracker_target_edit

    /**
     * Cast on first use. This fails with an exception if there is no parent fragment or the parent
     * does not implement ModuleCallback.
     */
    private val moduleCallback: ModuleCallback by lazy {
        parentFragment as ModuleCallback
    }

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    // Presenter scoped to this fragment; it gets the screen's uri before it is initialized
    private val presenter: TrackerTargetEditPresenter by lazy(LazyThreadSafetyMode.NONE) {
        val factory = object : AbstractSavedStateViewModelFactory(this, null) {
            override fun <VM : ViewModel> create(key: String, modelClass: Class<VM>, handle: SavedStateHandle): VM {
                val presenter = TrackerTargetEditPresenter()
                // The uri is only assigned when the presenter implements AmaliaModuleUri.
                if (presenter is AmaliaModuleUri) {
                    presenter.uri = this@TrackerTargetEditFragment.findUri()
                }
                presenter.initializePresenter(this@TrackerTargetEditFragment.application, handle)
                @Suppress("UNCHECKED_CAST")
                return presenter as VM
            }
        }
        // The provider returns an already stored instance after recreation, so the factory runs
        // only when this fragment has no presenter yet.
        ViewModelProvider(this, factory).get(TrackerTargetEditPresenter::class.java)
    }

    lateinit var delegate: TrackerTargetEditViewDelegate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The delegate is added to the back-press interceptors, so it can receive back presses.
        val background = delegate@ TrackerTargetEditViewDelegate(mViewLifecycleOwner, view).apply {
            this.moduleCallback = this@TrackerTargetEditFragment.findClosestModuleCallback()
            this.uri = this@TrackerTargetEditFragment.findUri()
        }.also { backPressInterceptorsCache.add(it) }

        delegate = background

        val fragmentManager = childFragmentManager

        val tracker = background.tracker

        tracker.dataTypes.forEach { dataType ->
            // Add new child fragment for this data type, if there isn't already one
            try {
                // A tag per data type lets the check below skip children the FragmentManager
                // restored. A restored child is not put into background.fragments.
                val tag = "$TAG.${dataType.type}"
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    // A null fragment class raises IllegalStateException, and a class that is not
                    // a BaseMeasurementFragment fails the cast. Both are handled by the catch
                    // below.
                    val fragment = dataType.fragmentClassForType?.newInstance() as BaseMeasurementFragment?
                        ?: throw IllegalStateException("Trying to instantiate fragment for unsupported type: ${dataType.fragmentClassForType}")

                    // The arguments tell the child which tracker type and data type it edits.
                    fragment.arguments = Bundle().apply {
                        putString(BaseMeasurementFragment.KEY_TRACKER_TYPE, background.trackerType)
                        putString(BaseMeasurementFragment.KEY_DATA_TYPE, dataType.type)
                    }

                    fragmentManager.beginTransaction()
                        .add(R.id.module_tracker_target_edit_inputs, fragment, tag)
                        .commit()

                    background.fragments[dataType.type] = fragment
                }
            } catch (ex: Exception) {
                // A failure is reported, and the loop continues with the remaining data types.
                CareDroidBugReport.report("Could not create edit screen for ${dataType.type}", ex)
            }
        }

        // This first access creates the presenter, after the delegate and children are set up.
        presenter.bind(delegate)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Also used as the prefix of each child fragment tag.
         */
        @JvmField
        var TAG: String = TrackerTargetEditFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri) = BaseFragment.setupInstance(TrackerTargetEditFragment(), uri, false)
    }
}
