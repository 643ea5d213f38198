package com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.transition.ViewGroupUtilsApi14
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.evvinex.caredroid.careapp.ui.view.MaterialProgressBar
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class MedicationProgressIndicationView : FrameLayout {

    /**
     * This init block runs before the property initializers below, so the layout is already
     * inflated when they call findViewById.
     */
    init {
        ViewGroupUtilsApi14.inflate(context, R.layout.view_medication_progress_indication, this, true)
    }

    @JvmField
    val headerIcon: ImageView = findViewById(R.id.include_medication_progress_indication_header_icon)
    @JvmField
    val headerTxt: TextView = findViewById(R.id.include_medication_progress_indication_header_txt)
    @JvmField
    val footerTxt: TextView = findViewById(R.id.include_medication_progress_indication_footer_txt)
    @JvmField
    val progressBar: MaterialProgressBar = findViewById(R.id.include_medication_progress_indication_bar)
    @JvmField
    val normalColor: Int = ViewGroupUtilsApi14.getCompatColor(context, R.color.color_on_surface)
    @JvmField
    val errorColor: Int = ViewGroupUtilsApi14.getCompatColor(context, R.color.color_error)
    @JvmField
    val errorIcon: VectorDrawableCompat = ViewGroupUtilsApi14.createVectorTintedDrawable(context, R.drawable.icon_error, R.color.color_error)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Any ViewState that is not one of the four states falls through the when untouched and leaves
     * the view as it was.
     */
    fun updateView(state: ViewState) {
        when (state) {
            is MedicationProgressIndicationState.Uploading -> {
                ViewGroupUtilsApi14.hide(headerIcon)
                headerTxt.setTextColor(normalColor)
                headerTxt.text = state.headerText
                ViewGroupUtilsApi14.hide(footerTxt)
                // Uploading and Processing look the same: primary colour with the flag set to
                // true; only the header text tells them apart.
                progressBar.updateProgressDrawable(ViewGroupUtilsApi14.getCompatColor(context, R.color.color_primary), true)
            }
            is MedicationProgressIndicationState.Processing -> {
                ViewGroupUtilsApi14.hide(headerIcon)
                headerTxt.setTextColor(normalColor)
                headerTxt.text = state.headerText
                ViewGroupUtilsApi14.hide(footerTxt)
                progressBar.updateProgressDrawable(ViewGroupUtilsApi14.getCompatColor(context, R.color.color_primary), true)
            }
            is MedicationProgressIndicationState.Complete -> {
                // The icon and footer are hidden again here because an Error render may have shown
                // them on this same view.
                ViewGroupUtilsApi14.hide(headerIcon)
                headerTxt.setTextColor(normalColor)
                headerTxt.text = state.headerText
                ViewGroupUtilsApi14.hide(footerTxt)
                // Complete and Error pass false for the progress flag, unlike the two in-progress
                // states.
                progressBar.updateProgressDrawable(ViewGroupUtilsApi14.getCompatColor(context, R.color.green100), false)
            }
            is MedicationProgressIndicationState.Error -> {
                ViewGroupUtilsApi14.show(headerIcon)
                // The error icon is set as the background, not the image drawable, and it is built
                // once and shared by every Error render.
                headerIcon.background = errorIcon
                headerTxt.setTextColor(errorColor)
                footerTxt.setTextColor(errorColor)
                headerTxt.text = state.headerText
                footerTxt.text = state.footerText
                // The header is shown explicitly here, while the other states never touch its
                // visibility.
                ViewGroupUtilsApi14.show(headerTxt)
                ViewGroupUtilsApi14.show(footerTxt)
                progressBar.updateProgressDrawable(ViewGroupUtilsApi14.getCompatColor(context, R.color.color_error), false)
            }
        }

    }
}
