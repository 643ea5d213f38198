/*
 * Wraps search results in an in-memory MatrixCursor so a CursorAdapter can show them, and rebuilds
 * a SearchResult from whichever row is current.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import android.database.MatrixCursor
import android.provider.BaseColumns
import com.evvinex.caredroid.careapp.model.SearchResult
import com.evvinex.caredroid.careapp.model.SearchResults

/**
 * 10 is only the initial row capacity; MatrixCursor grows as more results are added.
 */
class SearchSuggestionsCursor(results: SearchResults? = null) :
        MatrixCursor(CURSOR_COLUMNS, 10) {
    companion object {
        val CURSOR_COLUMNS: Array<String> = arrayOf(
                BaseColumns._ID,
                "excerpt_html",
                "ciurl",
                "date_time"
        )
    }

    private val columnIndexExcerptHtml = getColumnIndex("excerpt_html")
    private val columnIndexCiUri = getColumnIndex("ciurl")
    private val columnIndexDateTime = getColumnIndex("date_time")

    /**
     * Reads the row at the cursor's current position, so callers must position the cursor first.
     */
    val currentSearchResult: SearchResult
        get() {
            val ciUri = this.getString(columnIndexCiUri)
            val excerptHtml = this.getString(columnIndexExcerptHtml)
            val dateTime = this.getString(columnIndexDateTime)
            return SearchResult(ciUri, excerptHtml, dateTime)
        }

    init {
        // Each result gets its list index as _ID; for example, the third result gets 2. When
        // results is null, the cursor stays empty.
        results?.forEachIndexed { index, search ->
            this.newRow().add(BaseColumns._ID, index)
                    .add("ciurl", search.ciUri)
                    .add("excerpt_html", search.excerptHtml)
                    .add("date_time", search.dateTime)
        }
    }
}
