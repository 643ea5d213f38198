/*
 * Parsed error body listing the server's messages.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

/**
 * errors stays null when the key is absent.
 */
data class ErrorResponse(@SerializedName("errors") var errors: List<String>? = null)
