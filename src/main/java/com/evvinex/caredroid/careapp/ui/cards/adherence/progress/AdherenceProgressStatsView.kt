/*
 * Draws a weekly dose summary: a ring chart plus text rows for taken, skipped, missed and
 * remaining doses. The layout is inflated in the init block. The property initializers then run
 * after it, in declaration order, to look up each child view, and the chart is styled once there.
 * Callers push state through updateView, which rebuilds the chart data and every text row from an
 * AdherenceProgressCardViewModel on each call.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.progress

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.walmart.caredroid.R

class AdherenceProgressStatsView : FrameLayout {

    // The layout has to be inflated before the child views below are looked up.
    init {
        inflate(context, R.layout.view_adherence_progress_stats, this)
    }

    val descriptionText =
        findViewById<TextView>(R.id.adherence_progress_stats_description_text)
    val descriptionPercentage =
        findViewById<TextView>(R.id.adherence_progress_stats_description_percentage)

    val dosesTaken = findViewById<TextView>(R.id.adherence_progress_stats_doses_taken)
    val dosesSkipped = findViewById<TextView>(R.id.adherence_progress_stats_doses_skipped)
    val dosesMissed = findViewById<TextView>(R.id.adherence_progress_stats_doses_missed)
    val dosesRemaining =
        findViewById<TextView>(R.id.adherence_progress_stats_doses_remaining)

    val chevron = findViewById<ImageView>(R.id.adherence_progress_stats_chevron)

    /**
     * Styled once here: touch and rotation are off, and there is no legend or description. A
     * transparent hole of 65 percent of the radius turns the pie into a ring.
     */
    val progressGraph = findViewById<PieChart>(R.id.adherence_progress_stats_graph).apply {
        setUsePercentValues(true)
        setHoleColor(Color.TRANSPARENT)
        setTouchEnabled(false)
        isRotationEnabled = false
        isDrawHoleEnabled = true
        holeRadius = 65f
        legend.isEnabled = false
        description = Description().apply { isEnabled = false }

        // Negative extra offsets pull the drawing area outward so the ring fills more of its view.
        setExtraOffsets(
            -6f,
            -6f,
            -6f,
            -6f)
    }

    val progressGraphDone =
        findViewById<ImageView>(R.id.adherence_progress_stats_graph_done)
    val progressGraphCheck =
        findViewById<ImageView>(R.id.adherence_progress_stats_graph_check)

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defaultStyle: Int) : super(
        context,
        attributeSet,
        defaultStyle
    )

    constructor(context: Context, attributeSet: AttributeSet, defaultStyle: Int, resId: Int) : super(
        context,
        attributeSet,
        defaultStyle,
        resId
    )

    fun updateView(viewModel: AdherenceProgressCardViewModel) {
        val weekTaken = viewModel.weekDosesUntilNowCount
        // The rate is converted with toInt, and isDone compares that whole number with 100.
        val weekPercentageTaken = weekTaken.mPercentTaken.toInt()
        // Both conditions are needed. A 100 percent rate with doses still left shows the progress
        // ring with the check icon, not the finished state.
        val isDone = weekPercentageTaken == 100 && viewModel.weekDosesRemaining == 0

        if (!isDone) {
            val pieEntries = ArrayList<PieEntry>()
            val colorList = ArrayList<Int>()

            // Every slice is divided by the same maxDoses, so only their ratio matters. The
            // fallback of 1 when nothing remains avoids dividing by zero. Example: 3 taken, 1
            // skipped and 4 remaining give values 75, 25 and 100, a ring split 3:1:4.
            val maxDoses =
                if (viewModel.weekDosesRemaining == 0) 1 else viewModel.weekDosesRemaining
            // Counts the slices added so far and is passed as each entry's second argument.
            var iterator = 0f
            // Zero counts get no slice, so colorList must grow in step with pieEntries to keep
            // each color on its slice. If every count is zero, the data set ends up empty.
            if (weekTaken.mDosesTaken != 0) {
                pieEntries.add(
                    PieEntry(
                        (weekTaken.mDosesTaken.toFloat() / maxDoses) * 100f,
                        iterator
                    )
                )
                colorList.add(R.color.color_primary)
                ++iterator
            }
            if (weekTaken.mDosesSkipped != 0) {
                pieEntries.add(
                    PieEntry(
                        (weekTaken.mDosesSkipped.toFloat() / maxDoses) * 100f,
                        iterator
                    )
                )
                colorList.add(R.color.color_primary_variant)
                ++iterator
            }
            if (weekTaken.mDosesMissed != 0) {
                pieEntries.add(
                    PieEntry(
                        (weekTaken.mDosesMissed.toFloat() / maxDoses) * 100f,
                        iterator
                    )
                )
                colorList.add(R.color.color_error)
                ++iterator
            }
            // This slice is scaled the same way as the others, so the ring shows relative sizes
            // and the values need not add up to 100.
            if (viewModel.weekDosesRemaining != 0) {
                pieEntries.add(
                    PieEntry(
                        (viewModel.weekDosesRemaining.toFloat() / maxDoses) * 100f,
                        iterator
                    )
                )
                colorList.add(R.color.gray10)
            }
            val dataSet = PieDataSet(pieEntries, null).apply {
                setDrawValues(false)
                setDrawIcons(false)
                // This overload takes color resource ids and resolves them through the chart's
                // context.
                setColors(colorList.toIntArray(),
                    progressGraph.context
                )
            }

            progressGraph.data = PieData(dataSet)

            descriptionText.setText(R.string.card_adherence_progress_description_text_so_far)
            progressGraphDone.visibility = View.GONE
            progressGraphCheck.visibility = if (weekPercentageTaken == 100) View.VISIBLE else View.GONE
        } else {
            // Finished week: one full slice in a single color, with the done image replacing the
            // check icon.
            val pieEntries = ArrayList<PieEntry>()
            val colorList = ArrayList<Int>()

            pieEntries.add(PieEntry(100f, 0f))
            colorList.add(R.color.orange100)

            val dataSet = PieDataSet(pieEntries, null).apply {
                setDrawValues(false)
                setDrawIcons(false)
                setColors(colorList.toIntArray(),
                    progressGraph.context
                )
            }

            progressGraph.data = PieData(dataSet)
            descriptionText.setText(R.string.card_adherence_progress_description_text_done)
            progressGraphCheck.visibility = View.GONE
            progressGraphDone.visibility = View.VISIBLE
        }
        // From here on, both branches fill the rows the same way. The skipped row is shown only
        // when something was skipped.
        dosesSkipped.visibility = if (weekTaken.mDosesSkipped > 0) View.VISIBLE else View.GONE
        descriptionPercentage.text = resources.getString(R.string.card_adherence_progress_description_percentage,
            weekPercentageTaken)

        val dosesT = weekTaken.mDosesTaken
        // Each plural uses the count twice: once to pick the quantity form and once as the format
        // argument.
        dosesTaken.text = resources.getQuantityString(
            R.plurals.card_adherence_progress_doses_taken,
            dosesT, dosesT)

        val dosesS = weekTaken.mDosesSkipped
        dosesSkipped.text = resources.getQuantityString(
            R.plurals.card_adherence_progress_doses_skipped,
            dosesS, dosesS)

        val dosesM = weekTaken.mDosesMissed
        dosesMissed.text = resources.getQuantityString(
            R.plurals.card_adherence_progress_doses_missed,
            dosesM, dosesM)

        // Missed doses are shown in the error color only when there are any.
        dosesMissed.setTextColor(if (weekTaken.mDosesMissed != 0) {
            ContextCompat.getColor(context, R.color.color_error)
        } else {
            ContextCompat.getColor(context, R.color.color_on_surface_variant)
        })

        val doseR = viewModel.weekDosesRemaining
        dosesRemaining.text = resources.getQuantityString(
            R.plurals.card_adherence_progress_doses_remaining,
            doseR, doseR)

        chevron.visibility = if (viewModel.displayChevron) View.VISIBLE else View.GONE

        // Asks the chart to redraw with the data set above once all views are updated.
        progressGraph.invalidate()
    }
}
