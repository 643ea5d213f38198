/*
 * Turns a text input into a time picker that holds a Joda LocalTime in mLocalTime. init routes
 * focus and clicks to showPicker. The dialog's result goes through setLocalTime, which stores the
 * time and writes the formatted text before mOnTimeSetListener is told, so that listener already
 * sees the new value. Only hours and minutes are kept.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.widget.EditText
import androidx.transition.hideKeyboard
import com.evvinex.caredroid.careapp.ui.components.ComponentTimePickerDialog
import com.evvinex.caredroid.careapp.ui.components.R
import org.joda.time.LocalTime

/**
 * Form field holding a time of day. The input takes no typing: focusing or clicking it opens a
 * ComponentTimePickerDialog on the field's time (now when empty), in the user's 12/24 hour
 * setting, and the picked time is shown and passed to the OnTimeSetListener.
 */
class ComponentFormFieldTimePicker : BaseComponentFormField {

    var mLocalTime: LocalTime? = null

    var mOnTimeSetListener: ComponentTimePickerDialog.OnTimeSetListener? = null

    override fun getLayoutRes(): Int = R.layout.component_form_field_time_picker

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
        // If editText is null, nothing is wired and the picker never opens.
        editText?.showSoftInputOnFocus = false
        editText?.isCursorVisible = false
        editText?.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                context.hideKeyboard(view)
                (view as EditText).isCursorVisible = false
                showPicker()
            }
        }
        // A tap on a field that already has focus gives no focus change, so this listener opens
        // the picker in that case.
        editText?.setOnClickListener {
            showPicker()
        }
    }

    /**
     * Holds the time and shows it in the user's time format; null empties the field.
     */
    fun setLocalTime(localTime: LocalTime?) {
        mLocalTime = localTime
        // toDateTimeToday adds today's date only to feed the formatter; for example, 14:05 shows
        // as 2:05 PM under a 12-hour US setting.
        setText(localTime?.let { DateFormat.getTimeFormat(context).format(it.toDateTimeToday().toDate()) } ?: "")
    }

    /** The time held, or null when the field is empty. */
    fun getLocalTime(): LocalTime? = mLocalTime

    fun setOnTimeSetListener(listener: ComponentTimePickerDialog.OnTimeSetListener?) {
        mOnTimeSetListener = listener
    }

    fun showPicker() {
        // The seconds of now are dropped, since the dialog takes only an hour and a minute.
        val current = mLocalTime ?: LocalTime.now()
        val listener = object : ComponentTimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: android.widget.TimePicker, hourOfDay: Int, minute: Int) {
                // A picked time always has zero seconds.
                setLocalTime(LocalTime(hourOfDay, minute))
                mOnTimeSetListener?.onTimeSet(view, hourOfDay, minute)
            }
        }
        ComponentTimePickerDialog(context, listener, current.hourOfDay, current.minuteOfHour,
                DateFormat.is24HourFormat(context)).show()
    }

}
