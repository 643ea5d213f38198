/*
 * Gson fills predictions from the "predictions" array and status from the base class; the
 * initializer keeps predictions an empty list when the key is absent.
 */
package com.evvinex.caredroid.careapp.model.google

import com.google.gson.annotations.SerializedName

/**
 * The response of the Places autocomplete call.
 */
class AutocompleteResponse : BaseGooglePlacesResponse() {

    @SerializedName("predictions")
    var predictions: List<AutocompletePrediction> = emptyList()
}
