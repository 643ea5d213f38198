/*
 * Holds the single render state of an error alert: the alert model plus whether the user may
 * dismiss it.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import com.evvinex.caredroid.careapp.model.ErrorAlert
import com.talmetec.amalia.core.ViewState

sealed class ErrorAlertViewState : ViewState {
    class RenderErrorAlert(val errorAlert: ErrorAlert,
                           val dismissible: Boolean) : ErrorAlertViewState()
}
