/*
 * Dialog click listener that closes the edit module with no reason, whichever button was pressed.
 */
package com.evvinex.caredroid.careapp.amalia

import android.content.DialogInterface

class WarnChangesDiscardedListener(private val interactions: EditModuleInteractions) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) = interactions.closeEditModule(null)
}
