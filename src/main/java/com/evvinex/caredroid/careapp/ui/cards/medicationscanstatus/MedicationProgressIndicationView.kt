/*
 * Renders one medication scan step as a header line, an optional error icon and footer, and a
 * tinted progress bar. Construction inflates the card layout into this FrameLayout, then looks up
 * its children and resolves the colors and error drawable once. Callers pass each new state to
 * updateView, which rewrites only the widgets that state touches, so the non-error branches undo
 * the visible parts of the error look.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.transition.createVectorTintedDrawable
import androidx.transition.getCompatColor
import androidx.transition.hide
import androidx.transition.inflate
import androidx.transition.show
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.evvinex.caredroid.careapp.ui.view.MaterialProgressBar
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class MedicationProgressIndicationView : FrameLayout {

    /**
     * Must stay above the property declarations: Kotlin runs init blocks and property initializers
     * in source order, so the findViewById calls below find children only after this inflate has
     * added them.
     */
    init {
        context.inflate<android.view.View>(R.layout.view_medication_progress_indication, this, true)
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
    val normalColor: Int = context.getCompatColor(R.color.color_on_surface)
    @JvmField
    val errorColor: Int = context.getCompatColor(R.color.color_error)
    @JvmField
    val errorIcon: VectorDrawableCompat = context.createVectorTintedDrawable(R.drawable.icon_error, R.color.color_error)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Accepts any ViewState, but only the four MedicationProgressIndicationState subtypes match a
     * branch; any other state leaves the view unchanged.
     */
    fun updateView(state: ViewState) {
        when (state) {
            is MedicationProgressIndicationState.Uploading -> {
                // Hides the icon and footer and restores the normal header color, undoing an
                // earlier Error state; Processing repeats these steps, so the two look the same
                // apart from their header text.
                headerIcon.hide()
                headerTxt.setTextColor(normalColor)
                headerTxt.text = state.headerText
                footerTxt.hide()
                progressBar.updateProgressDrawable(context.getCompatColor(R.color.color_primary), true)
            }
            is MedicationProgressIndicationState.Processing -> {
                headerIcon.hide()
                headerTxt.setTextColor(normalColor)
                headerTxt.text = state.headerText
                footerTxt.hide()
                progressBar.updateProgressDrawable(context.getCompatColor(R.color.color_primary), true)
            }
            is MedicationProgressIndicationState.Complete -> {
                headerIcon.hide()
                headerTxt.setTextColor(normalColor)
                headerTxt.text = state.headerText
                footerTxt.hide()
                // Unlike Uploading and Processing, Complete and Error pass false as the second
                // argument.
                progressBar.updateProgressDrawable(context.getCompatColor(R.color.green100), false)
            }
            is MedicationProgressIndicationState.Error -> {
                // Error is the only state that shows the icon and footer and tints both texts with
                // errorColor.
                headerIcon.show()
                headerIcon.background = errorIcon
                headerTxt.setTextColor(errorColor)
                footerTxt.setTextColor(errorColor)
                headerTxt.text = state.headerText
                footerTxt.text = state.footerText
                headerTxt.show()
                footerTxt.show()
                progressBar.updateProgressDrawable(context.getCompatColor(R.color.color_error), false)
            }
        }

    }
}
