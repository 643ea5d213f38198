/*
 * Hosts the achievements module screen. Each time its view is created, it wraps the inflated
 * layout in a view delegate and gives it the nearest module callback and the module URI. It then
 * registers the delegate as a back-press interceptor and binds it to the presenter, which is
 * provided lazily. Instances come from newInstance with the module URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.presenterProviderExt
import com.walmart.caredroid.R
import androidx.transition.findClosestModuleCallback
import androidx.transition.tagId
import androidx.transition.findUri

class AchievementsViewFragment: BaseFragment() {
    private lateinit var delegate: AchievementsViewViewDelegate

    /**
     * The setup block assigns the module URI only when its receiver implements AmaliaModuleUri;
     * otherwise the safe cast yields null and nothing is set.
     */
    private val presenter by presenterProviderExt<AchievementsViewPresenter> {
        (this as? AmaliaModuleUri)?.uri = findUri()
    }

    private val moduleCallback by lazy {
        // Throws if the parent fragment is not a ModuleCallback, which includes a missing parent.
        parentFragment as ModuleCallback
    }

    override fun getLayoutId(): Int{
        return R.layout.fragment_module_achievements
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new delegate is built for every view and tied to viewLifecycleOwner, so it follows the
        // view's lifecycle rather than the fragment's. Its callback and URI are set before
        // presenter.bind, so the presenter gets a fully configured delegate.
        delegate = AchievementsViewViewDelegate(viewLifecycleOwner, view).apply{
            moduleCallback = findClosestModuleCallback()
            uri = findUri()
        }.also{
            backPressInterceptorsCache.add(it)
        }

        presenter.bind(delegate)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        init {
            tagId
        }

        @JvmStatic
        fun newInstance(uri: Uri): AchievementsViewFragment = setupInstance(AchievementsViewFragment(), uri, false)
    }
}
