/*
 * Hosts the notification-sounds screen. When a view is created, it builds a
 * NotificationSoundsViewDelegate tied to the view lifecycle and gives it the closest module
 * callback and the URI. It then registers the delegate as a back-press interceptor and binds it to
 * the presenter. The presenter comes from presenterProviderExt, while a new delegate is made for
 * each view.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import com.evvinex.caredroid.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.walmart.caredroid.R

class NotificationSoundsFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_module_notification_sounds

    private val moduleCallback by lazy { parentFragment as ModuleCallback }

    internal val presenter by presenterProviderExt { NotificationSoundsPresenter() }

    lateinit var delegate: NotificationSoundsViewDelegate

    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): NotificationSoundsFragment {
            val fragment = NotificationSoundsFragment()
            setupInstance(fragment, uri, false)
            return fragment
        }
    }

    //view creation

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate must be assigned here, before the back-press registration and the presenter
        // binding below, since both use it.
        delegate = NotificationSoundsViewDelegate(viewLifecycleOwner, view).apply {
            moduleCallback = this@NotificationSoundsFragment.findClosestModuleCallback()
            uri = this@NotificationSoundsFragment.findUri()
        }
        backPressInterceptorsCache.add(delegate)
        presenter.bind(delegate)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
