/*
 * Gson fills result from the "result" object and status from the base class; result stays null
 * when the key is missing.
 */
package com.evvinex.caredroid.careapp.model.google

import com.google.gson.annotations.SerializedName

/**
 * The response of the Places details call: the full address of the chosen place.
 */
class PlacesDetailResult : BaseGooglePlacesResponse() {

    @SerializedName("result")
    var result: InfoSuggestion? = null
}
