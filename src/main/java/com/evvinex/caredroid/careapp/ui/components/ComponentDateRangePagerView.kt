/*
 * Shows a date range whose two ends stay one period apart, with left and right buttons that page
 * it back or forward. Setting startDate, endDate or period fires an observer that recomputes the
 * other end, refreshes the title and calls dateRangeChangeListener. blockNotifyObservable is
 * raised around that recompute so the dependent assignment does not fire its own observer. Forward
 * paging stops at maxEndDate.
 */
package com.evvinex.caredroid.careapp.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.inflate
import com.evvinex.caredroid.utils.DateUtils
import com.walmart.caredroid.R
import org.joda.time.DateTime
import org.joda.time.Period
import kotlin.properties.Delegates

/**
 * This component is used to display a date range and navigation buttons
 */
@SuppressLint("SetTextI18n")
class ComponentDateRangePagerView : ConstraintLayout {

    // Runs before the properties below so the title view exists when it is looked up
    init {
        context.inflate<android.view.View>(R.layout.component_date_range_pager, this, true)
        findViewById<ImageView>(R.id.component_date_range_pager_left_button).setOnClickListener {
            // Assigning startDate fires its observer, which sets endDate to period after the new
            // start.
            startDate = startDate.minus(period)
        }
        findViewById<ImageView>(R.id.component_date_range_pager_right_button).setOnClickListener {
            if (endDate.isBefore(maxEndDate)) {
                // The end is clamped so it never passes maxEndDate, and the observer then derives
                // startDate from the clamped end.
                endDate = (endDate.plus(period).takeIf { !it.isAfter(maxEndDate) } ?: maxEndDate)
            }
        }
    }

    /**
     * Only the right button reads this, so setting startDate or endDate directly is not checked
     * against it.
     */
    var maxEndDate = DateTime.now()
    var period  by Delegates.observable(Period.days(1)) { _, _, newValue ->
        if (!blockNotifyObservable) {
            // Keeps the current end and moves the start so the range matches the new period.
            updateStartDate(endDate, newValue)
        }
    }

    /**
     * Period still holds its default of one day here, so this is midnight at the start of
     * yesterday.
     */
    private val initialStartDate = DateTime.now().withTimeAtStartOfDay().minus(period)

    var startDate: DateTime by Delegates.observable(initialStartDate) { _, _, newValue ->
        if (!blockNotifyObservable) {
            updateEndDate(newValue, period)
        }
    }
    var endDate: DateTime by Delegates.observable(DateUtils.withTimeAtEndOfDay(DateTime.now())) { _, _, newValue ->
        if (!blockNotifyObservable) {
            updateStartDate(newValue, period)
        }
    }

    private val titleTextView = findViewById<TextView>(R.id.component_date_range_pager_title)

    var dateRangeChangeListener: DateRangeChangeListener? = null

    /**
     * While this is true, setting any of the three properties changes only that value, with no
     * title update and no listener call.
     */
    var blockNotifyObservable = false

    fun getTitle() = titleTextView.text

    constructor(context: Context) : super(context) {
        // The assignment fires the observer once, which sets endDate from the start and writes the
        // first title.
        startDate = initialStartDate
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        startDate = initialStartDate
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        startDate = initialStartDate
    }

    private fun updateEndDate(newStartDate: DateTime, deltaTime: Period) {
        // Raised so the endDate assignment below skips its own observer and does not loop back
        // into updateStartDate.
        blockNotifyObservable = true
        endDate = DateUtils.getDateTimeAtEndOfDay(newStartDate.plus(deltaTime))
        updateTitle()

        dateRangeChangeListener?.onDateRangeChanged(newStartDate, endDate)
        blockNotifyObservable = false
    }

    private fun updateStartDate(newEndDate: DateTime, deltaTime: Period) {
        blockNotifyObservable = true
        // The start is moved to the start of its day. The title only compares calendar dates.
        startDate = newEndDate.minus(deltaTime).withTimeAtStartOfDay()
        updateTitle()

        dateRangeChangeListener?.onDateRangeChanged(startDate , newEndDate)
        blockNotifyObservable = false
    }

    fun updateTitle() {
        val startDateLocal = startDate.toLocalDate()
        val endDateLocal = endDate.toLocalDate()
        titleTextView.text = when {
            startDateLocal == endDateLocal -> DateUtils.formatMDY(startDateLocal)
            // When both ends fall in the same year, the year is printed once, after the end date.
            endDate.year == startDate.year -> DateUtils.formatMD(startDateLocal) + " - " + DateUtils.formatMD(endDateLocal) + ", " + startDate.year
            else -> DateUtils.formatMDY(startDateLocal) + " - " + DateUtils.formatMDY(endDateLocal)
        }
    }

    /**
     * An interface used to notify observers when the date range has changed
     */
    interface DateRangeChangeListener {

        fun onDateRangeChanged(startDate: DateTime?, endDate: DateTime?)
    }

}
