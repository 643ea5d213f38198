/*
 * Models the two actions an error alert can report: a dismissal carrying activity and module data,
 * and a call-to-action tap carrying only the activity.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.app.Activity
import com.evvinex.caredroid.amalia.AmaliaModuleData
import com.talmetec.amalia.core.ViewEvent

sealed class ErrorAlertViewEvent : ViewEvent {
    class DismissAsked(val activity : Activity, val moduleData : AmaliaModuleData) :  ErrorAlertViewEvent()
    class CtaAsked(val activity: Activity) : ErrorAlertViewEvent()
}
