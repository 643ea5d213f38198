/*
 * Holds invitation details that Gson reads from JSON. Each property maps to the key named by the
 * constants below, and every property is nullable and stays null when its key is absent.
 */
package com.evvinex.caredroid.careapp.model

import com.google.gson.annotations.SerializedName

data class InvitationInfo(

    @SerializedName(AVATAR_URL)
    var avatarUrl: String? = null,

    @SerializedName(ACCEPTED)
    var accepted: Boolean? = null,

    @SerializedName(NEW_USER)
    var newUser: Boolean? = null,

    @SerializedName(NAME)
    var name: String? = null,

    @SerializedName(EMAIL)
    var email: String? = null
)

const val AVATAR_URL = "avatar_url"
const val ACCEPTED = "accepted"
const val NEW_USER = "new_user"
const val NAME = "name"
const val EMAIL = "email"
