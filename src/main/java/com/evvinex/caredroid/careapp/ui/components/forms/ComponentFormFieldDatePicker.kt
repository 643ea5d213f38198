/*
 * Turns a text input into a date picker. init makes the input untypeable and routes focus and
 * clicks to showPicker, which opens a DatePickerDialog bounded by the maximum date. A picked date
 * is stored through setDate before the listener hears of it, so a listener reading the field
 * already sees the new value. updateClearButton installs or removes the clear end icon whenever
 * showClearButton changes, and again on attach.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import androidx.transition.hideKeyboard
import com.evvinex.caredroid.careapp.ui.components.R
import org.joda.time.LocalDate

/**
 * Form field holding a date. The input takes no typing: focusing or clicking it opens a date
 * picker on the field's date (today when empty), and the picked date is shown and passed to the
 * OnDateSetListener. With showClearButton the end icon empties the field and reports it.
 */
open class ComponentFormFieldDatePicker : BaseComponentFormFieldDatePicker {

    /**
     * Read each time the field attaches, so subclasses may override it with a constant.
     */
    open var showClearButton = false
        set(value) {
            // Setting the property runs updateClearButton at once; the initial false is stored
            // without going through this setter.
            field = value
            updateClearButton()
        }

    var mOnDateSetListener: OnDateSetListener? = null

    var mClearButtonApplied = false

    override fun getLayoutRes(): Int = R.layout.component_form_field_date_picker

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        // If editText is null, no listeners are set and the picker cannot open.
        editText?.showSoftInputOnFocus = false
        editText?.isCursorVisible = false
        editText?.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                context.hideKeyboard(view)
                (view as EditText).isCursorVisible = false
                showPicker()
            }
        }
        // A tap on a field that already has focus brings no focus change, so this listener opens
        // the picker in that case.
        editText?.setOnClickListener {
            showPicker()
        }
    }

    fun setOnDateSetListener(listener: OnDateSetListener?) {
        mOnDateSetListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateClearButton()
    }

    fun updateClearButton() {
        if (showClearButton) {
            endIconMode = END_ICON_CUSTOM
            setEndIconDrawable(R.drawable.abc_ic_clear_material)
            setEndIconOnClickListener {
                // The cast selects setDate(LocalDate); a bare null would match both setDate
                // overloads.
                setDate(null as LocalDate?)
                mOnDateSetListener?.onDateCleared()
            }
            mClearButtonApplied = true
        } else if (mClearButtonApplied) {
            // Only a clear icon set here is taken away; an end icon from the layout stays.
            endIconMode = END_ICON_NONE
            mClearButtonApplied = false
        }
    }

    /**
     * Opens the picker; months of LocalDate run 1 to 12, those of the dialog 0 to 11.
     */
    fun showPicker() {
        // For example, a March date is passed to the dialog as month 2, and a picked month 2 comes
        // back as March.
        val current = getDate() ?: LocalDate.now()
        DatePickerDialog(context, { _, year, month, dayOfMonth ->
            val picked = LocalDate(year, month + 1, dayOfMonth)
            setDate(picked)
            mOnDateSetListener?.onDateSet(picked)
        }, current.year, current.monthOfYear - 1, current.dayOfMonth).apply {
            // Dates after the maximum, when one is set, cannot be picked.
            getMaximumDate()?.let { datePicker.maxDate = it.toDateTimeAtStartOfDay().millis }
        }.show()
    }

    interface OnDateSetListener {
        fun onDateSet(date: LocalDate)

        fun onDateCleared()
    }

}
