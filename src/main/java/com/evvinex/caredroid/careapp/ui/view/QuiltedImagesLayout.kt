/*
 * Arranges up to four images in two columns: a left column holding the first image and a right
 * column stacking the rest, with a numbered mask over the fourth when more images exist. Every
 * constructor builds the same two weighted vertical containers, and setImages clears and refills
 * them on each call, changing the left column's weight by image count. A click listener must be
 * set before setImages, because each call reads it once while wiring the items.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.transition.hide
import androidx.transition.inflate
import androidx.transition.load
import androidx.transition.show

import com.walmart.caredroid.R

class QuiltedImagesLayout : LinearLayout {

    /**
     * Read only inside setImages; assigning it later leaves existing items unchanged until the
     * next setImages call.
     */
    var onImageClickListener: OnImageClickListener? = null

    private val leftContainer: LinearLayout
    private val rightContainer: LinearLayout

    private val viewContainerLayoutParams: LinearLayout.LayoutParams

    constructor(context: Context) : super(context) {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER

        leftContainer = LinearLayout(context)
        // Zero width with weight 1 on both columns splits the horizontal space equally until
        // setImages changes the left weight.
        val leftLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        leftContainer.orientation = LinearLayout.VERTICAL
        leftLayoutParams.weight = 1.0f

        rightContainer = LinearLayout(context)
        rightContainer.orientation = LinearLayout.VERTICAL
        val rightLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        rightLayoutParams.weight = 1.0f

        // Shared by every item view: zero height with weight 1 makes the items in a column split
        // its height equally, so three right-hand items each get a third.
        viewContainerLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
        viewContainerLayoutParams.weight = 1.0f

        leftContainer.layoutParams = leftLayoutParams
        rightContainer.layoutParams = rightLayoutParams

        addView(leftContainer)
        addView(rightContainer)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER

        leftContainer = LinearLayout(context)
        val leftLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        leftContainer.orientation = LinearLayout.VERTICAL
        leftLayoutParams.weight = 1.0f

        rightContainer = LinearLayout(context)
        rightContainer.orientation = LinearLayout.VERTICAL
        val rightLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        rightLayoutParams.weight = 1.0f

        viewContainerLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
        viewContainerLayoutParams.weight = 1.0f

        leftContainer.layoutParams = leftLayoutParams
        rightContainer.layoutParams = rightLayoutParams

        addView(leftContainer)
        addView(rightContainer)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER

        leftContainer = LinearLayout(context)
        val leftLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        leftContainer.orientation = LinearLayout.VERTICAL
        leftLayoutParams.weight = 1.0f

        rightContainer = LinearLayout(context)
        rightContainer.orientation = LinearLayout.VERTICAL
        val rightLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        rightLayoutParams.weight = 1.0f

        viewContainerLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
        viewContainerLayoutParams.weight = 1.0f

        leftContainer.layoutParams = leftLayoutParams
        rightContainer.layoutParams = rightLayoutParams

        addView(leftContainer)
        addView(rightContainer)
    }

    fun setImages(imageUrls: List<String?>) {
        leftContainer.removeAllViews()
        rightContainer.removeAllViews()
        // The right column is hidden only for exactly one URL; an empty list keeps it shown but
        // adds no items.
        if (imageUrls.size != 1) {
            rightContainer.show()
        } else {
            rightContainer.hide()
        }
        // With three or more images the left weight becomes 2 against the right's 1, so the single
        // left image takes two thirds of the width; fewer images restore the even split.
        if (imageUrls.size >= 3) {
            val leftLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
            leftLayoutParams.weight = 2.0f
            leftContainer.layoutParams = leftLayoutParams
        } else {
            val leftLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
            leftLayoutParams.weight = 1.0f
            leftContainer.layoutParams = leftLayoutParams
        }

        // Only the first four URLs get views: index 0 goes left, and indices 1 to 3 stack in the
        // right column.
        imageUrls.take(4).forEachIndexed { index, url ->
            val view = context.inflate(R.layout.view_quilted_images_layout_item) as FrameLayout
            val imageContainer = view.findViewById<ImageView>(R.id.quilted_images_layout_item_image)
            view.layoutParams = viewContainerLayoutParams
            if (index == 0) {
                leftContainer.addView(view)
            } else {
                rightContainer.addView(view)
                // This is the fourth slot; its mask appears only when images are left over.
                if (index == 3) {
                    val maskLayout = view.findViewById<FrameLayout>(R.id.quilted_images_layout_item_mask)
                    val maskTextView = view.findViewById<TextView>(R.id.quilted_images_layout_mask_text)
                    if (imageUrls.size > 4) {
                        // The count includes the masked image plus those never shown: for 6 URLs
                        // this gives 6 - 4 + 1 = "+3".
                        maskTextView.text = "+${imageUrls.size - 4 + 1}"
                        maskLayout.show()
                    } else {
                        maskLayout.hide()
                    }
                }
            }
            // Without a listener the image is disabled and gets no click handler.
            onImageClickListener?.let { listener ->
                imageContainer.isEnabled = true
                imageContainer.setOnClickListener { listener.onQuiltedImageClicked(url) }
            } ?: run {
                imageContainer.isEnabled = false
            }
            // A null URL gets the placeholder directly instead of a load, and a click on it still
            // reports null to the listener.
            if (url != null) {
                load(url)?.placeholder(R.drawable.ic_image_placeholder)?.into(imageContainer, null)
            } else {
                imageContainer.setImageResource(R.drawable.ic_image_placeholder)
            }
        }
    }

    /**
     * Receives the URL of the tapped item, which may be null; a tap on the masked fourth item
     * reports that item's own URL.
     */
    interface OnImageClickListener {
        fun onQuiltedImageClicked(url: String?)
    }
}
