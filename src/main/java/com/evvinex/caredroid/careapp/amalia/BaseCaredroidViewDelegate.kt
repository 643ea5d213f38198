/*
 * Gives every Caredroid view delegate shared behavior. Module callbacks are delegated to the
 * supplied AmaliaModuleCallback, which is a new AmaliaModuleCallbackImpl by default, and
 * navigation requests go to moduleCallback.
 */
package com.evvinex.caredroid.careapp.amalia

import android.net.Uri
import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.amalia.AmaliaBackPressInterceptor
import com.evvinex.caredroid.amalia.AmaliaModuleCallback
import com.evvinex.caredroid.amalia.AmaliaModuleCallbackImpl
import com.evvinex.caredroid.amalia.viewstate.SimpleModuleViewState
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

/**
 * Base class for all other Caredroid view delegates.
 */
abstract class BaseCaredroidViewDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: View,
    contentRootLayoutId: Int? = null,
    amaliaModuleCallback: AmaliaModuleCallback = AmaliaModuleCallbackImpl()
) : BaseViewDelegate(lifecycleOwner, rootView, contentRootLayoutId),
    AmaliaModuleCallback by amaliaModuleCallback,
    EditModuleInteractions,
    AmaliaBackPressInterceptor {

    override fun navigateTo(uri: Uri) = moduleCallback.onModuleActionAsked(uri)

    /**
     * A SimpleModuleViewState is smart-cast and sent to the EditModuleInteractions overload; other
     * states are ignored.
     */
    override fun renderViewState(state: ViewState) = when (state) {
        is SimpleModuleViewState -> renderViewState(state)
        else -> Unit
    }

    /**
     * Returning false leaves the back press to other handlers.
     */
    override fun onBackButtonPressed() = false
}
