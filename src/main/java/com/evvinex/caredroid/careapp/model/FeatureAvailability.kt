/*
 * Reports whether a feature is available, with an optional message and URL, read from JSON under
 * the top-level key constants.
 */
package com.evvinex.caredroid.careapp.model

import com.google.gson.annotations.SerializedName

public const val AVAILABLE: String = "available"
public const val MESSAGE: String = "message"
public const val URL: String = "url"

public data class FeatureAvailability(
        @SerializedName(AVAILABLE) var available: Boolean,
        @SerializedName(MESSAGE) var message: String?,
        @SerializedName(URL) var url: String?
)
