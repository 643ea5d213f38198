/*
 * Shows a dialog where the user picks how far back a tracker printout should reach. The hosting
 * parent fragment must implement Callback: it supplies the tracker type used in the dialog title
 * and receives either the chosen range or a cancel. Both buttons use one ButtonClickListener
 * class, told apart by a type code. OK turns the checked radio button into a Joda Period ending
 * tomorrow, while the Cancel button or cancelling the dialog reports onCancelClicked.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import butterknife.BindView
import butterknife.ButterKnife
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.walmart.caredroid.R
import org.joda.time.LocalDate
import org.joda.time.Period

class TrackingPrintSelectorDialogFragment : BaseDialogFragment() {

    @BindView(R.id.module_tracking_print_selector_dialog_bton_group)
    lateinit var radioGroup: RadioGroup

    /**
     * Resolved on first use by casting parentFragment, so a dialog whose parent is missing or is
     * not a Callback fails at that first access.
     */
    val listener: Callback by lazy { parentFragment as Callback }

    override fun onCancel(dialog: DialogInterface) {
        listener.onCancelClicked()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val view = CareDroidTheme.from(context).inflate(R.layout.fragment_module_tracking_print_selector_dialog, null)
        mUnbinder = ButterKnife.bind(this, view)

        // The !! makes building the dialog fail if the registry holds no tracker for the host's
        // type.
        val trackerName = TrackingRegistry.getInstance().getTracker(listener.getTrackerType())!!.mNameResId

        return ComponentAlertDialogBuilder(context!!).apply {
            setView(view)
            setTitle(getString(R.string.module_tracking_print_selector_dialog_title, getString(trackerName)))
            setCancelable(true)
            setPositiveButton(android.R.string.ok, ButtonClickListener(0, this@TrackingPrintSelectorDialogFragment))
            setNegativeButton(android.R.string.cancel, ButtonClickListener(1, this@TrackingPrintSelectorDialogFragment))
        }.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface Callback {
        fun getTrackerType(): String

        fun onTimeRangeSelected(end: LocalDate, period: Period?, periodLabel: String)

        fun onCancelClicked()
    }

    /**
     * Type 0 is the positive button and 1 the negative one; any other value does nothing.
     */
    private class ButtonClickListener(private val type: Int, private val fragment: TrackingPrintSelectorDialogFragment) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            when (type) {
                0 -> {
                    // The end date is one day past today, and the listener gets it together with
                    // the period to count back from it.
                    val day = LocalDate.now().plusDays(1)
                    // The 30 and 60 day buttons map to one and two calendar months rather than day
                    // counts, and the all button maps to null. An unchecked group (id -1) maps to
                    // exactly 30 days.
                    val period = when (fragment.radioGroup.checkedRadioButtonId) {
                        R.id.module_tracking_print_selector_dialog_30_days -> Period.months(1)
                        R.id.module_tracking_print_selector_dialog_60_days -> Period.months(2)
                        R.id.module_tracking_print_selector_dialog_1_year -> Period.years(1)
                        R.id.module_tracking_print_selector_dialog_all -> null
                        else -> Period.days(30)
                    }

                    // The checked button's label is passed on as periodLabel. If no button is
                    // checked, the id is -1, findViewById finds nothing and the 30 days label goes
                    // with the 30 days fallback.
                    fragment.listener.onTimeRangeSelected(day, period, (fragment.radioGroup.findViewById<RadioButton?>(fragment.radioGroup.checkedRadioButtonId)
                            ?: fragment.radioGroup.findViewById<RadioButton>(R.id.module_tracking_print_selector_dialog_30_days)).text.toString())
                }
                1 -> fragment.listener.onCancelClicked()
            }
        }

    }
}
