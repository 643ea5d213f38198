/*
 * Defines the states a simple module's view can be given: a refresh started or finished, closing
 * the edit screen with an optional toast, navigating to a Uri, or a warning about losing data.
 */
package com.evvinex.caredroid.amalia.viewstate

import android.net.Uri

import com.talmetec.amalia.core.ViewState

open class SimpleModuleViewState : ViewState {

    class RefreshStarted(
        snackMessage: String? = null
    ) : SimpleModuleViewState()

    class RefreshFinished(
        snackMessage: String?

    ) : SimpleModuleViewState()

    /**
     * @param toastMessage message to show in manner of {@link android.widget.Toast}
     */
    class CloseEditModule(
        val toastMessage: String? = null
    ) : SimpleModuleViewState()

    class NavigationRequest(
        val uri: Uri
    ) : SimpleModuleViewState()


    class WarnOfDataLoss : SimpleModuleViewState()

}
