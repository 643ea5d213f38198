/*
 * Shows a tracker's target values, or a set-target prompt when none apply. setTarget keeps only
 * targets that have a value and a type the tracker knows. It switches visibility between the
 * prompt and the edit button plus details, then writes one line per kept target. The prompt and
 * the edit button share one click listener.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.getValueText
import androidx.transition.name
import androidx.transition.unitText
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.walmart.caredroid.R

class TrackerViewerTargetView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    init {
        inflate(context, R.layout.view_tracker_viewer_target, this)
    }

    /**
     * This TextView property shares its name with the setTarget function; Kotlin tells them apart
     * by call syntax.
     */
    val setTarget: TextView = findViewById(R.id.view_tracker_viewer_target_set_target)
    val editButton: ImageView = findViewById(R.id.view_tracker_viewer_target_edit_button)
    val details: TextView = findViewById(R.id.view_tracker_viewer_target_details)

    /**
     * Both controls get the same listener, so setting and editing a target open the same flow.
     */
    fun setOnEditClickListener(listener: View.OnClickListener?) {
        editButton.setOnClickListener(listener)
        setTarget.setOnClickListener(listener)
    }

    /**
     * With no target value set, only the set-target prompt shows; otherwise the edit button and
     * one line per target, e.g. "Weight: 150 lb", in the tracker's units.
     */
    fun setTarget(tracker: Tracker, trackerSettings: TrackerSettings?) {
        // Null settings or a null target list give an empty list, which shows the prompt.
        val targets = trackerSettings?.targets.orEmpty().filter { it.value != null && tracker.mDataTypes.containsKey(it.type) }
        val hasTarget = targets.isNotEmpty()
        // The prompt is visible only when no target applies; the edit button and details follow
        // the opposite rule.
        setTarget.visibility = if (hasTarget) View.GONE else View.VISIBLE
        editButton.visibility = if (hasTarget) View.VISIBLE else View.GONE
        details.visibility = if (hasTarget) View.VISIBLE else View.GONE
        // The filter above guarantees each target's type is in mDataTypes, so the non-null
        // assertion in the lambda holds.
        details.text = targets.joinToString("\n") { target ->
            val dataType = tracker.mDataTypes[target.type]!!
            "${dataType.name}: ${dataType.getValueText(target.value)} ${dataType.unitText}"
        }
    }

}
