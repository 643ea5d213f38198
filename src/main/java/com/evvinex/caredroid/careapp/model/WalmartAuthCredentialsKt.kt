/*
 * Gson keys for WalmartAuthCredentials, visible to Java as WalmartAuthCredentialsKt.
 */
@file:JvmName("WalmartAuthCredentialsKt")

package com.evvinex.caredroid.careapp.model

// Json keys of [WalmartAuthCredentials].
const val SPID = "spid"
const val CID = "cid"
const val REFRESH_TOKEN = "refresh_token"
const val AUTH = "auth"
