/*
 * Dialog button listener that cancels the dialog and then runs onCancelClicked; a null dialog
 * throws first.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.DialogInterface

class CommunityJoinCancelClickListener(private val onCancelClicked: () -> Unit): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel()
        onCancelClicked()
    }
}
