/*
 * Implementers must supply placeId and primaryText; secondaryText has a getter in the interface,
 * so they may leave it out.
 */
package com.evvinex.caredroid.careapp.model.google

/**
 * One address suggestion of the address field: the place to look up and the text lines shown.
 */
interface AddressItem {

    val placeId: String?

    val primaryText: String?

    /**
     * The second line, or null when the suggestion has none.
     */
    val secondaryText: String?
        get() = null
}
