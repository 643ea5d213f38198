/*
 * Base fragment for editing one measurement of a tracker's data type. The data type is resolved
 * once from the fragment arguments through TrackingRegistry, and the value from the subclass's
 * getValue is checked against it for errors and warnings. Each text change reaches
 * mWarningValidator, which cancels and reposts mValidatorRunnable on a main-looper Handler, so
 * only the latest check writes the label. Subclasses supply the value and the view binding, and
 * the Done key asks the module callback to collapse.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.transition.closeKeyboardWithDelay
import androidx.transition.getError
import androidx.transition.getWarning

import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidTheme
import com.walmart.caredroid.R
import com.evvinex.caredroid.careapp.model.DataType
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher
import com.evvinex.caredroid.careapp.utils.ViewUtils

abstract class BaseMeasurementFragment<T : DataType> : BaseFragment(), OnEditorActionListener {

    /**
     * While this is null, both the watcher and the runnable skip showing validation results.
     */
    @JvmField
    @BindView(R.id.fragment_measurement_dataType_label_warning_error)
    var mValidatorLabel: TextView? = null


    @JvmField
    var mDataType: T? = null
    /**
     * Starts as the fallback so that, when the parent fragment is not a ModuleCallback, calls
     * still have a target.
     */
    @JvmField
    var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE
    @JvmField
    var mHandler: Handler
    /**
     * An error takes precedence over a warning. Errors use the theme's error color and warnings
     * its secondary color; with neither, the label is hidden.
     */
    @JvmField
    var mValidatorRunnable = Runnable {
        if (ensureView() && mValidatorLabel != null) {
            val context = requireActivity()
            val value = getValue()

            val dataType = dataType
            val error = dataType.getError(context, value)

            if (error != null) {
                ViewUtils.setText(mValidatorLabel, error, true)
                mValidatorLabel!!.setTextColor(CareDroidTheme.getInstance().colorError)
            } else {
                val warning = dataType.getWarning(context, value)
                if (warning != null) {
                    ViewUtils.setText(mValidatorLabel, warning, true)
                    mValidatorLabel!!.setTextColor(CareDroidTheme.getInstance().colorSecondary)
                } else {
                    mValidatorLabel!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Both argument keys must be set and the tracker must be registered, since the !! operators
     * throw otherwise. After the first read, the value is served from mDataType.
     */
    open val dataType: T
        get() {
            if (mDataType == null) {
                val trackerType = arguments!!.getString(KEY_TRACKER_TYPE)
                val dataType = arguments!!.getString(KEY_DATA_TYPE)
                mDataType = TrackingRegistry.getInstance().getTracker(trackerType)!!.getDataType(dataType)
            }
            return mDataType!!
        }

    open val valueForPreview: Any?
        get() = getValue()

    /**
     * Only an error makes the value invalid; a value that has just a warning still counts as
     * valid.
     */
    open val isValueValid: Boolean
        get() {
            val error = dataType.getError(requireActivity(), getValue())
            return error == null
        }

    /**
     * Used to validate data (to see if we display the warning view or not)
     */
    @JvmField
    val mWarningValidator: TextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            if (mValidatorLabel != null) {
                val d = dataType
                val context = requireContext()
                val value = getValue()
                val messageError = d.getError(context, value)
                // This check only chooses the delay, and the runnable re-reads the value when it
                // runs. For example, a value with an error appears 500 ms after the last
                // keystroke, while a clean value hides the label on the next main-loop pass.
                val hasIssue = messageError != null || d.getWarning(context, value) != null
                mHandler.removeCallbacks(mValidatorRunnable)
                // Take a 500 ms margin when there is an issue (allow the user to type a correct content)
                mHandler.postDelayed(mValidatorRunnable, if (hasIssue) 500L else 0.toLong())
            }
        }
    }

    abstract fun getValue(): Any?

    init {
        // Posting on the main looper keeps the runnable's view updates on the UI thread.
        mHandler = Handler(Looper.getMainLooper())
    }

    override fun ensureView(): Boolean {
        return super.ensureView()
    }

    open fun coerceToFloat(value: String?): Float? {
        // Null, empty or unparseable text yields NaN rather than null, so callers must test with
        // isNaN. For example, "3.5" gives 3.5.
        var number = Float.NaN
        try {
            if (!TextUtils.isEmpty(value)) {
                number = value!!.toFloat()
            }
        } catch (ignored: NumberFormatException) {
        }

        return number
    }

    open fun coerceToInt(value: String?): Int? {
        // Null, empty or unparseable text yields 0. For example, "1.5" makes toInt throw and so
        // returns 0, the same result as a typed "0".
        var number = 0
        try {
            if (!TextUtils.isEmpty(value)) {
                number = value!!.toInt()
            }
        } catch (ignored: NumberFormatException) {
        }

        return number
    }

    /**
     * Set [Measurement] value in the view
     *
     * @param value
     */
    abstract fun setFieldsFromMeasurement(value: String?)

    abstract fun bindView()

    abstract fun clearView()

    /**
     * [Fragment.onCreate]
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parent fragment becomes the callback only if it implements ModuleCallback.
        mCallback = (parentFragment as? ModuleCallback) ?: ModuleCallback.Fallback.INSTANCE
    }

    /**
     * [Fragment.onCreateView]
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // bindView runs only after the base class has created the view.
        bindView()
        return view
    }

    /**
     * Implements the 'collapse' action
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity!!.closeKeyboardWithDelay()
            mCallback.onModuleActionAsked(ModuleUri.perform(BaseTrackerEditFragment.ACTION_COLLAPSE).forEveryone().build())
        }

        // Returning false leaves the event unconsumed, so the default editor handling still runs
        // for Done as well as for every other action.
        return false
    }

    companion object {

        @JvmField
        val TAG: String = BaseMeasurementFragment::class.java.simpleName

        @JvmField
        val KEY_TRACKER_TYPE: String = Authorities.createKeyConst(TAG, "trackerType")
        @JvmField
        val KEY_DATA_TYPE: String = Authorities.createKeyConst(TAG, "dataType")
    }
}
