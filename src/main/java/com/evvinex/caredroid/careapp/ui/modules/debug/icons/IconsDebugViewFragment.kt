/*
 * Lists drawable resources whose field name starts with "icon_" by reflecting over the drawable R
 * class, creating a vector drawable from each field's resource id, and adding a themed row with
 * that image and the field name to a LinearLayout. newInstance builds the fragment and hands the
 * Uri to setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.icons

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.transition.createVectorDrawable
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.walmart.caredroid.R

/**
 * Debug and test icon with full themed support
 */
class IconsDebugViewFragment : BaseFragment() {

    /**
     * Resolved on first access; the cast throws if the parent fragment is null or does not
     * implement ModuleCallback.
     */
    private val moduleCallback: ModuleCallback by lazy {
        parentFragment as ModuleCallback
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_icons_debug

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //View
        val debugList = view.findViewById<LinearLayout>(R.id.module_icons_debug_list)

        //Inflater
        val themedInflater = CareDroidTheme.from(context)

        //Dynamic
        com.evvinex.caredroid.careapp.R.drawable::class.java.fields.forEach {
            // Any exception for one field only prints its stack trace, so the loop goes on with
            // the next resource.
            try {
                // Only "icon_" fields are read; getInt(null) works because R fields are static
                // resource ids.
                if (it.name.startsWith("icon_")) {
                    //Drawable
                    val drawable = requireContext().createVectorDrawable(it.getInt(null))

                    //View
                    val view = themedInflater.inflate(R.layout.list_item_debug_icon, null)
                    // The row was inflated with a null root, so its XML layout_* attributes are
                    // not applied.
                    val image = view.findViewById<ImageView>(R.id.list_item_debug_icon_image)
                    image.setImageDrawable(drawable)

                    //Name
                    val name = view.findViewById<TextView>(R.id.list_item_debug_icon_name)
                    name.text = it.name

                    //Add
                    debugList.addView(view)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //Companion
    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): IconsDebugViewFragment {
            val fragment = IconsDebugViewFragment()
            setupInstance(fragment, uri, false)

            return fragment
        }
    }
}
