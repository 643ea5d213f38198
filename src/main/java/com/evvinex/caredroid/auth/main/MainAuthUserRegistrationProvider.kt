/*
 * Creates a UserRegistrationPresenter child on each call. It is wired with the main auth
 * presenter's auth, initial-sync, session and sync-adapter dependencies plus the
 * PreAuthCredentialHelper object itself. The child is then registered with the parent and
 * initialized from the parent's context and saved state.
 */
package com.evvinex.caredroid.auth.main

import com.evvinex.caredroid.auth.pref.PreAuthCredentialHelper
import com.evvinex.caredroid.auth.registration.UserRegistrationPresenter
import com.talmetec.amalia.core.BasePresenter

public class MainAuthUserRegistrationProvider(
    private val parentPresenter: BasePresenter,
    private val hooks: ((UserRegistrationPresenter) -> Unit)?,
    private val mainAuthPresenter: MainAuthPresenter
) : () -> UserRegistrationPresenter {

    override fun invoke(): UserRegistrationPresenter {
        // Throws IllegalStateException if the parent is not bound to a view delegate, before any
        // child exists.
        val viewLifecycleOwner = parentPresenter.viewLifecycleOwner ?: error("The parent presenter must be bound to a view delegate.")

        val childPresenter = UserRegistrationPresenter(
            mainAuthPresenter.authApi, mainAuthPresenter.initialSyncApi, PreAuthCredentialHelper, mainAuthPresenter.sessionManager, mainAuthPresenter.syncAdapterHelper
        )
        parentPresenter.childPresenters.add(childPresenter)
        // Hooks see the child before initializePresenter runs.
        hooks?.invoke(childPresenter)

        val applicationContext = parentPresenter.applicationContext
        val savedStateHandle = parentPresenter.savedStateHandle

        childPresenter.initializePresenter(applicationContext, savedStateHandle)

        return childPresenter
    }
}
