package com.evvinex.caredroid.auth.carezoneauth

import com.talmetec.amalia.core.ViewEvent

/**
 * Events sent from the auth view to EvviNexAuthPresenter. Every subtype has a matching branch in
 * onViewEvent.
 */
sealed class EvviNexAuthViewEvent : ViewEvent {

    class RequestLogin(val email: String, val password: String) : EvviNexAuthViewEvent()

    class RequestPasswordConfirmation(val email: String, val password: String) :
        EvviNexAuthViewEvent()

    /**
     * passwordForgotEntryPoint is stored through PreAuthCredentialHelper before the link is
     * requested.
     */
    class RequestForgotPasswordLink(val email: String, val passwordForgotEntryPoint:String) : EvviNexAuthViewEvent()

    class CreateWalmartAccountClicked(val email: String) : EvviNexAuthViewEvent()
}
