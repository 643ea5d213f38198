/*
 * Handles a button press in the landing activity's sync-failure dialog: both actions first dismiss
 * the dialog, then EXIT finishes the activity while RETRY reruns its startup sequence.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.content.DialogInterface

internal class DialogClickListener(val actionType: Action, val activity: LandingActivity) : DialogInterface.OnClickListener {

    public override fun onClick(dialog: DialogInterface, which: Int) {
        when (actionType) {
            Action.EXIT -> {dialog.dismiss()
                activity.finish()
            }
            Action.RETRY -> {dialog.dismiss()
                activity.determineNextStep()
            }
        }
    }

    enum class Action{
        RETRY,
        EXIT
    }
}
