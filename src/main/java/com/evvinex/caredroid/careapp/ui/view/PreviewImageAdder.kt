package com.evvinex.caredroid.careapp.ui.view

import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.ViewGroupUtilsApi14
import com.walmart.caredroid.R

/**
 * Adds one preview row for a URL when invoked; it is a function object so the row can be built
 * later.
 */
class PreviewImageAdder(val owner: PreviewImagesLayout, private val url: String) : () -> Unit {

    override fun invoke() {
        val container = ViewGroupUtilsApi14.inflate(owner.context, R.layout.view_preview_images, owner, false) as ConstraintLayout
        val imageView = container.findViewById<ImageView>(R.id.preview_image)
        val progress = container.findViewById<FrameLayout>(R.id.preview_image_progress)
        val viewHolder = PreviewImagesLayout.ViewHolder(url, container, imageView, progress)

        // The map entry is made before the row is attached, so lookups by URL find it.
        owner.viewMap[url] = viewHolder

        ViewGroupUtilsApi14.load(url)?.into(imageView)
        // The delete button removes this row through the owning layout by its URL.
        container.findViewById<ImageButton>(R.id.preview_image_delete).setOnClickListener(PreviewImageDeleteListener(this, viewHolder))

        owner.addView(container)
    }
}
