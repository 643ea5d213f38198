package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.applyVisibility

/**
 * Vertical list of preview images keyed by URL,
 * each with a progress overlay and a delete button.
 */
class PreviewImagesLayout : LinearLayout {

    /**
     * Called with the URL of an image after it has been removed from the layout.
     */
    fun interface OnImageRemovedListener {
        fun onImageRemoved(removedImageUrl: String)
    }

    /**
     * One row per URL: the container is what gets removed; progress is the overlay that is shown
     * or hidden.
     */
    class ViewHolder(var url: String, val container: ConstraintLayout, image: ImageView, val progress: FrameLayout)

    //region init
    constructor(context: Context?) : super(context) { orientation = VERTICAL }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) { orientation = VERTICAL }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { orientation = VERTICAL }
    //endregion

    //region private properties
    internal val viewMap = mutableMapOf<String, ViewHolder>()
    //endregion

    //region getters
    val urls: List<String> get() = viewMap.values.map { it.url }
    /**
     * Uses isShown, so an overlay also counts as hidden when the layout itself is not visible.
     */
    val urlsShowingProgress: List<String> get() = viewMap.values.filter { it.progress.isShown }.map { it.url }
    val urlsNotShowingProgress: List<String> get() = viewMap.values.filter { !it.progress.isShown }.map { it.url }
    //endregion

    //region external methods
    /**
     * Adds a preview row for the URL, unless it already has one.
     */
    fun addImage(url: String) {
        if (!viewMap.containsKey(url)) {
            PreviewImageAdder(this, url)()
        }
    }

    fun removeImage(url: String) {
        // Unknown URLs are ignored, and then the listener is not called.
        viewMap[url]?.let {
            viewMap.remove(url)
            removeView(it.container)
            onImageRemovedListener?.onImageRemoved(url)
        }
    }

    /**
     * Does nothing when the URL has no row.
     */
    fun showProgress(url: String, showProgress: Boolean) {
        viewMap[url]?.progress?.let { it.applyVisibility(showProgress) }
    }
    //endregion

    //region listeners
    var onImageRemovedListener: OnImageRemovedListener? = null
    //endregion
}
