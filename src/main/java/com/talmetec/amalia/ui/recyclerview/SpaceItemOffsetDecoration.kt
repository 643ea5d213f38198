/*
 * Converts a dp spacing to pixels once and applies it as item offsets, so rows get an even gap.
 */
package com.talmetec.amalia.ui.recyclerview

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spaceDp] of space above the first row and below every row.
 */
class SpaceItemOffsetDecoration(context: Context, spaceDp: Int) : RecyclerView.ItemDecoration() {

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 px, and adding 0.5 makes 5 after
     * truncation.
     */
    private val spacePx: Int = (spaceDp * context.resources.displayMetrics.density + 0.5f).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.top = if (position == 0) spacePx else 0
        outRect.bottom = spacePx
    }
}
