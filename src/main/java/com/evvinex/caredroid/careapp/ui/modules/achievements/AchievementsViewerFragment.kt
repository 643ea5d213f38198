/*
 * Shows one achievement: once the view exists it builds a view delegate wired to the nearest
 * module callback and the fragment's URI, registers it for back-press handling and binds the
 * presenter to it, while a CTA click arms a flag that makes later resumes call sync().
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.walmart.caredroid.R
import androidx.transition.findClosestModuleCallback
import com.evvinex.caredroid.amalia.presenterProviderExt
import androidx.transition.findUri

class AchievementsViewerFragment : BaseFragment() {

    /**
     * False on a fresh instance, so resuming does nothing until a CTA click sets it.
     */
    private var shouldSyncOnResume = false

    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): AchievementsViewerFragment {
            val fragment = AchievementsViewerFragment()

            return setupInstance(fragment, uri, false)
        }
    }

    private val presenter by presenterProviderExt<AchievementsViewerPresenter>()

    private val listener by lazy { parentFragment as ModuleCallback }
    private lateinit var delegate: AchievementsViewerViewDelegate

    override fun onResume() {
        super.onResume()
        if (shouldSyncOnResume) {
            sync()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so the delegate follows the view's lifecycle rather than the
        // fragment's; adding it to backPressInterceptorsCache lets it take part in back-press
        // handling.
        delegate = AchievementsViewerViewDelegate(viewLifecycleOwner, view).apply {
            moduleCallback = findClosestModuleCallback()
            uri = findUri()
            backPressInterceptorsCache.add(this)
        }

        delegate.propagateEventsTo {
            when (it) {
                is AchievementsViewerViewEvent.CtaClicked -> {
                    shouldSyncOnResume = true
                }
            }
        }

        // Bound last, after the delegate has its callback, URI and event handler set.
        presenter.bind(delegate)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_achievements_viewer
    }
}
