/*
 * Delete-button click that removes the holder's URL row from the adder's owning layout.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.view.View

class PreviewImageDeleteListener(val adder: PreviewImageAdder,
                                 private val holder: PreviewImagesLayout.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        adder.owner.removeImage(holder.url)
    }
}
