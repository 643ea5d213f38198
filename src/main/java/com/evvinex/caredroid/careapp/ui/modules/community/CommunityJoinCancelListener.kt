package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.DialogInterface

/**
 * A simple cancel dialog listener that triggers the onCancelClicked lambda
 */
class CommunityJoinCancelListener(private val onCancelClicked: () -> Unit): DialogInterface.OnCancelListener {
    /**
     * Runs on back press or outside touch as well as explicit cancel calls.
     */
    override fun onCancel(dialog: DialogInterface?) {
        onCancelClicked()
    }
}
