/*
 * Events the auth view pushes to its presenter. UriChanged pairs each new URL with the success
 * path taken from the last ShowAuthPage state.
 */
package com.evvinex.caredroid.auth.wallyauth

import com.evvinex.caredroid.auth.AuthSuccessPath
import com.talmetec.amalia.core.ViewEvent

sealed class WallyAuthViewEvent : ViewEvent {

    class ExternalUrlRequested protected constructor() : WallyAuthViewEvent()

    class UriChanged(val authSuccessPath: AuthSuccessPath, val url: String) : WallyAuthViewEvent()
}
