/*
 * One search hit read from JSON by Gson, holding a link under the key "ciurl", an HTML excerpt and
 * an optional date-time string. The file defines equality, hashing and a string form over these
 * three fields, and names a separate cursor column constant.
 */
package com.evvinex.caredroid.careapp.model

import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.google.gson.annotations.SerializedName

data class SearchResult(
    @SerializedName(CI_URI)
    val ciUri: String = "",
    @SerializedName(EXCERPT_HTML)
    val excerptHtml: String = "",
    @SerializedName(DATE_TIME)
    val dateTime: String? = null
) : BaseModel() {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is SearchResult) return false
        val that = o
        // ciUri and excerptHtml are non-null, so their null branches never decide; a difference in
        // either returns false, and dateTime then settles the result, with two nulls counting as
        // equal.
        return if (if (ciUri != null) !ciUri.equals(that.ciUri) else that.ciUri != null) {
            false
        } else if (if (excerptHtml != null) !excerptHtml.equals(that.excerptHtml) else that.excerptHtml != null) {
            false
        } else if (dateTime != null) {
            dateTime.equals(that.dateTime)
        } else that.dateTime == null
    }

    override fun hashCode(): Int {
        var result: Int = ciUri.hashCode()
        result = 31 * result + excerptHtml.hashCode()
        // A null dateTime adds 0, so two results differing only by null versus a string usually
        // hash apart.
        result = 31 * result + if (dateTime != null) dateTime.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "SearchResult(" +
                "ciUri=" + ciUri + ", excerptHtml=" + excerptHtml + ", dateTime=" + dateTime + ")"
    }

    companion object {
        const val CI_URI = "ciurl"
        const val EXCERPT_HTML = "excerpt_html"
        const val DATE_TIME = "date_time"

        /**
         * Explicit cursor field
         */
        const val CURSOR_ID = "_id"
    }
}
