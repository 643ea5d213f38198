/*
 * Sets up a module's recycler list with default list id, linear layout, 16 dp spacing decoration
 * and callback implementation, then hands them to RecyclerViewDelegate. AmaliaModuleCallback is
 * delegated to the given implementation, except navigateTo, which forwards to moduleCallback.
 * Intercepted holder events that wrap a card event get this delegate's moduleData stamped on them.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import android.net.Uri
import android.view.View
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.amalia.AmaliaModuleCallback
import com.evvinex.caredroid.amalia.AmaliaModuleCallbackImpl
import com.evvinex.caredroid.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.amalia.EditModuleInteractions
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.recyclerview.RecyclerViewDelegate
import com.talmetec.amalia.ui.recyclerview.RecyclerViewHolderInteractionEvent
import com.talmetec.amalia.ui.recyclerview.SpaceItemOffsetDecoration
import com.walmart.caredroid.R

/**
 * Base class for the recycler view delegates of a module. It implements the [AmaliaModuleCallback] interface, by
 * delegating to the given callback, which elements inside of a module can use to navigate in the app.
 *
 * [EditModuleInteractions] allows the delegate to close the edit module.
 */
open class BaseRecyclerViewDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: View,
    @IdRes listId: Int = R.id.amalia_recycled_list,
    layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(rootView.context),
    spaceDp: Int = 16,
    dividerDecoration: RecyclerView.ItemDecoration = SpaceItemOffsetDecoration(rootView.context, spaceDp),
    amaliaModuleCallbackImpl: AmaliaModuleCallback = AmaliaModuleCallbackImpl(),
    needsEditModuleCallback: Boolean = false,
) : RecyclerViewDelegate(
    lifecycleOwner,
    rootView,
    listId,
    layoutManager,
    spaceDp,
    dividerDecoration,
    null,
    false,
    needsEditModuleCallback
), AmaliaModuleCallback by amaliaModuleCallbackImpl,
    EditModuleInteractions {

    /**
     * Overrides the delegated implementation, so navigation goes to
     * moduleCallback.onModuleActionAsked rather than to amaliaModuleCallbackImpl.
     */
    override fun navigateTo(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    override fun onInterceptEventChain(event: RecyclerViewHolderInteractionEvent) {
        val msg = event.originalEvent
        // Only events whose originalEvent is a BaseCardViewItemEvent are changed; any other event
        // passes through untouched.
        if (msg is BaseCardViewItemEvent) {
            msg.moduleData = moduleData
        }
    }

    override fun renderViewState(state: ViewState) {
        // The parent delegate renders every state first.
        super<RecyclerViewDelegate>.renderViewState(state)
        when (state) {
            is SimpleModuleViewState ->
                this@BaseRecyclerViewDelegate.renderViewState(state)
        }
    }

}
