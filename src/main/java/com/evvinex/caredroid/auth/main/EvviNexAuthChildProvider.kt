/*
 * Builds an EvviNexAuthPresenter child for a parent presenter, taking the auth API and pre-auth
 * credential helper from the main auth presenter. As a no-argument function, each call creates,
 * registers and initializes a new child. The kind fixed at construction selects the branch, and
 * any kind other than 0 or 1 throws NullPointerException.
 */
package com.evvinex.caredroid.auth.main

import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthPresenter
import com.talmetec.amalia.core.BasePresenter

public class EvviNexAuthChildProvider(
    private val kind: Int,
    private val parentPresenter: BasePresenter,
    private val hooks: ((EvviNexAuthPresenter) -> Unit)?,
    private val mainAuthPresenter: MainAuthPresenter
) : () -> EvviNexAuthPresenter {

    override fun invoke(): EvviNexAuthPresenter {
        // Both known kinds build the same child presenter; any other kind fails.
        when (kind) {
            0 -> {
                // Invoking before the parent is bound to a view delegate throws
                // IllegalStateException here, so nothing is created or registered.
                val viewLifecycleOwner = parentPresenter.viewLifecycleOwner ?: error("The parent presenter must be bound to a view delegate.")

                val childPresenter = EvviNexAuthPresenter(
                    mainAuthPresenter.authApi, mainAuthPresenter.preAuthCredentialHelper
                )
                parentPresenter.childPresenters.add(childPresenter)
                // Hooks run after the child joins the parent's list but before it is given the
                // application context and saved state handle.
                hooks?.invoke(childPresenter)

                val applicationContext = parentPresenter.applicationContext
                val savedStateHandle = parentPresenter.savedStateHandle

                childPresenter.initializePresenter(applicationContext, savedStateHandle)

                return childPresenter
            }
            1 -> {
                val viewLifecycleOwner = parentPresenter.viewLifecycleOwner ?: error("The parent presenter must be bound to a view delegate.")

                val childPresenter = EvviNexAuthPresenter(
                    mainAuthPresenter.authApi, mainAuthPresenter.preAuthCredentialHelper
                )
                parentPresenter.childPresenters.add(childPresenter)
                hooks?.invoke(childPresenter)

                val applicationContext = parentPresenter.applicationContext
                val savedStateHandle = parentPresenter.savedStateHandle

                childPresenter.initializePresenter(applicationContext, savedStateHandle)

                return childPresenter
            }
            else -> throw NullPointerException()
        }
    }
}
