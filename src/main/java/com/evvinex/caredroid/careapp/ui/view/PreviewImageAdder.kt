/*
 * Builds one preview row for a URL in a PreviewImagesLayout: inflates it, registers it in the
 * layout's map, loads the image and wires its delete button.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.inflate
import androidx.transition.load
import com.walmart.caredroid.R

class PreviewImageAdder(val owner: PreviewImagesLayout, private val url: String) : () -> Unit {

    override fun invoke() {
        // Inflated with the owner as parent for layout params but not attached; addView attaches
        // it last.
        val container = owner.context.inflate(R.layout.view_preview_images, owner, false) as ConstraintLayout
        val imageView = container.findViewById<ImageView>(R.id.preview_image)
        val progress = container.findViewById<FrameLayout>(R.id.preview_image_progress)
        val viewHolder = PreviewImagesLayout.ViewHolder(url, container, imageView, progress)

        owner.viewMap[url] = viewHolder

        load(url)?.into(imageView)
        container.findViewById<ImageButton>(R.id.preview_image_delete).setOnClickListener(PreviewImageDeleteListener(this, viewHolder))

        owner.addView(container)
    }
}
