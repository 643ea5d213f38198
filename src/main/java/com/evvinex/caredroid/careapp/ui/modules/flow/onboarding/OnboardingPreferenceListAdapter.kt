/*
 * Builds the rows of a StaticListView from OnboardingPreferenceItem objects. It inflates or reuses
 * a row view and fills its title, optional description, main image and a horizontal run of
 * sub-images. When maxSubImageItemCount is set, rows with fewer sub-images are padded with empty
 * Space views. Taps on a row go to a listener that the adapter holds only weakly.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.transition.getPx
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.ui.view.StaticListView
import com.walmart.caredroid.R
import java.lang.ref.WeakReference

class OnboardingPreferenceListAdapter(
    context: Context,
    listener: OnboardingPreferenceClickListener,
    val alignTextWhenSubImage: Boolean
) : StaticListView.Adapter<Any>() {
    val layoutInflater: LayoutInflater = CareDroidTheme.from(context)
    /**
     * Because the reference is weak, the adapter does not keep the listener alive, and a tap made
     * after the listener has been collected does nothing.
     */
    val listenerRef: WeakReference<OnboardingPreferenceClickListener> = WeakReference(listener)
    /**
     * This 16-unit margin is converted to pixels once at construction and reused as the start
     * margin for each sub-image and padding slot.
     */
    val marginStart16: Int = getPx(16)
    /**
     * This is the number of sub-image slots each row is padded up to. While it stays at 0, no row
     * is padded.
     */
    var maxSubImageItemCount: Int = 0

    override fun getView(context: Context, convertView: View?, parent: ViewGroup?, item: Any?): View {
        // Any item of another type, or a null item, makes this cast throw.
        item as OnboardingPreferenceItem

        val rootView = convertView ?: layoutInflater.inflate(R.layout.list_item_onboarding_preference, parent, false)

        val viewHolder = when (rootView.tag) {
            null -> ViewHolder(rootView).also { rootView.setTag(R.id.list_item_holder, it) }
            else -> rootView.getTag(R.id.list_item_holder) as ViewHolder
        }
        viewHolder.title.setText(item.title)
        if (item.description != 0) {
            viewHolder.description.setText(item.description)
            viewHolder.description.visibility = View.VISIBLE
        } else {
            // The view is hidden here and made visible again above when a recycled row shows an
            // item with a description.
            viewHolder.description.visibility = View.GONE
        }
        viewHolder.image.setImageResource(item.image)

        // The container is cleared first so that a reused row does not keep images from the item
        // it showed before.
        viewHolder.subImages.removeAllViews()
        if (item.subImages.isEmpty()) {
            viewHolder.subImages.visibility = View.GONE
        } else {
            viewHolder.subImages.visibility = View.VISIBLE
            // Images are appended to the container, which is cleared above so a reused convertView
            // starts empty.
            item.subImages.forEach {
                val imageView = ImageView(context)
                // Each sub-image copies the main image's layout params, so it gets the same size.
                val params = LinearLayout.LayoutParams(viewHolder.image.layoutParams)
                params.marginStart = marginStart16
                imageView.layoutParams = params
                imageView.setImageResource(it)
                viewHolder.subImages.addView(imageView)
            }
        }

        // For example, a max of 3 and an item with 1 sub-image gives 2, so two Space views are
        // added and the row has 3 slots. An item with more sub-images than the max gives a
        // negative number and gets no padding.
        val heightDiff = maxSubImageItemCount - item.subImages.size
        if (heightDiff > 0) {
            // The container is shown even for an item with no sub-images, which the branch above
            // hid, so the padding still takes up room.
            viewHolder.subImages.visibility = View.VISIBLE
            (1..heightDiff).forEach {
                val space = Space(context)
                val params = LinearLayout.LayoutParams(viewHolder.image.layoutParams)
                params.marginStart = marginStart16
                space.layoutParams = params
                viewHolder.subImages.addView(space)
            }
        }

        // The listener is set again on each bind, so a reused row reports the item it shows now.
        rootView.setOnClickListener {
            listenerRef.get()?.onPreferenceClicked(item)
        }

        return rootView
    }

    /**
     * Global view container to save the need to call [findViewById] every time
     */
    class ViewHolder(val root: View) {
        val title: TextView = root.findViewById(R.id.module_onboarding_flow_preference_title)
        val description: TextView = root.findViewById(R.id.module_onboarding_flow_preference_description)
        val image: ImageView = root.findViewById(R.id.module_onboarding_flow_preference_image)
        val subImages: LinearLayout = root.findViewById(R.id.module_onboarding_flow_preference_sub_images_root)
    }

    /**
     * Simple click listener to know when a user taps on an item
     */
    interface OnboardingPreferenceClickListener {
        fun onPreferenceClicked(item: OnboardingPreferenceItem)
    }
}
