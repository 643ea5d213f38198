/*
 * Each Places response class extends this to share the status field, which stays null when the
 * JSON has no status key.
 */
package com.evvinex.caredroid.careapp.model.google

import com.google.gson.annotations.SerializedName

/**
 * What every Google Places response carries: its status, e.g. "OK", "ZERO_RESULTS" or
 * "OVER_QUERY_LIMIT".
 */
abstract class BaseGooglePlacesResponse {

    @SerializedName("status")
    var status: String? = null
}
