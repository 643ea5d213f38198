/*
 * Creates a WallyAuthPresenter child per call from the main auth presenter's webview URL helper.
 * It adds the child to the parent's list, applies any hooks and initializes it with the parent's
 * context and saved state.
 */
package com.evvinex.caredroid.auth.main

import com.evvinex.caredroid.auth.wallyauth.WallyAuthPresenter
import com.talmetec.amalia.core.BasePresenter

public class MainAuthWallyAuthProvider(
    private val parentPresenter: BasePresenter,
    private val hooks: ((WallyAuthPresenter) -> Unit)?,
    private val mainAuthPresenter: MainAuthPresenter
) : () -> WallyAuthPresenter {

    override fun invoke(): WallyAuthPresenter {
        // Fails with IllegalStateException before any child exists if the parent has no view
        // lifecycle owner.
        val viewLifecycleOwner = parentPresenter.viewLifecycleOwner ?: error("The parent presenter must be bound to a view delegate.")

        val childPresenter = WallyAuthPresenter(mainAuthPresenter.walmartWebviewUrlHelper)
        parentPresenter.childPresenters.add(childPresenter)
        hooks?.invoke(childPresenter)

        val applicationContext = parentPresenter.applicationContext
        val savedStateHandle = parentPresenter.savedStateHandle

        childPresenter.initializePresenter(applicationContext, savedStateHandle)

        return childPresenter
    }
}
