/*
 * Holds one place suggestion that Gson reads from place_id and description, and exposes these
 * through AddressItem as placeId and primaryText.
 */
package com.evvinex.caredroid.careapp.model.google

import com.google.gson.annotations.SerializedName

class AutocompletePrediction(id: String, description: String) : AddressItem {

    @SerializedName(value = "place_id")
    var id = id

    @SerializedName(value = "description")
    var description = description

    override val placeId: String
        get() = this.id

    override val primaryText: String
        get() = this.description
}
