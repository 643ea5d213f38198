/*
 * Binds rows of a SearchSuggestionsCursor into ComponentTableRowResult views for the suggestion
 * list. newView only creates an empty row view, and bindView turns the cursor's current row back
 * into a SearchResult to fill in the module icon, the HTML excerpt and an optional formatted date.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.cursoradapter.widget.CursorAdapter
import com.evvinex.caredroid.careapp.ui.components.ComponentTableRowResult
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.utils.Formatter

class SearchSuggestionAdapter(context: Context, cursor: Cursor) :
        CursorAdapter(context, cursor, false) {
    private val modulesProvider = ModulesProvider.getInstance()
    private val dateTimeFormatter = Formatter.CZFormatter.getInstance()

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // moveToPosition returns false when the current position is out of range (e.g. -1 or past
        // the last row), and then the row is left unbound.
        if (!cursor.moveToPosition(cursor.position)) return
        // The cast assumes this adapter is only ever given SearchSuggestionsCursor instances; any
        // other Cursor type throws ClassCastException here.
        val searchResult = (cursor as SearchSuggestionsCursor).currentSearchResult
        val rowView = view as ComponentTableRowResult
        val moduleHandler =
                modulesProvider.getResolver(Uri.parse(searchResult.ciUri))?.mConfig
        val moduleIcon = moduleHandler?.icon
        // The icon is cleared explicitly so a recycled row does not keep the previous result's
        // icon.
        if (moduleIcon != null) rowView.setIcon(moduleIcon) else rowView.setIcon(null)
        rowView.setSpannedBody(searchResult.excerptHtml)
        // Date visibility is set in both branches for the same reason: recycled rows must not show
        // a stale date.
        searchResult.dateTime?.let { dateTime ->
            val dateTimeFormatted = dateTimeFormatter.formatDateTime(dateTime)
            rowView.setDate(dateTimeFormatted)
            rowView.setDateTimeVisibility(true)
        } ?: run {
            rowView.setDateTimeVisibility(false)
        }
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View =
            ComponentTableRowResult(context)
}
