package com.evvinex.caredroid.auth.pref

import androidx.core.content.edit
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials
import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences

/**
 * The class responsible for persisting the EvviNex and Walmart Pre-AuthCredentials into Shared Preferences.
 */
object PreAuthCredentialHelper : ManagedSharedPreferences("auth_module") {
    val evviNexToken: String?
        get() = prefs.getString(EVVINEX_AUTH_TOKEN, null)

    fun saveEvviNexToken(token: String) {
        prefs.edit(commit = true) { putString(EVVINEX_AUTH_TOKEN, token) }
    }

    /**
     * A missing email reads as an empty string, while a missing token reads as null.
     */
    val evviNexEmail: String?
        get() = prefs.getString(EVVINEX_USER_EMAIL, "")

    /** The page the forgot-password flow started from, read back once its token comes in. */
    fun setPasswordForgotEntryPoint(entryPoint: String) {
        prefs.edit(commit = true) { putString("forgot_password_entry_point", entryPoint) }
    }

    fun saveEvviNexEmail(token: String) {
        prefs.edit(commit = true) { putString(EVVINEX_USER_EMAIL, token) }
    }

    /**
     * This object sets it only in saveWalmartAuthData and never reads it back from preferences.
     */
    @JvmField
    var walmartAuthCredentials: WalmartAuthCredentials? = null

    fun saveWalmartAuthData(walmartAuthCredentials: WalmartAuthCredentials?) {
        this.walmartAuthCredentials = walmartAuthCredentials
        // null drops the stored Walmart keys
        if (walmartAuthCredentials == null) {
            prefs.edit(commit = true) { remove(WALMART_CID); remove(WALMART_AUTH_TOKEN); remove(WALMART_SPID); remove(WALMART_REFRESH_TOKEN) }
            return
        }

        // All keys are committed together, so a null field throws before any key is written.
        prefs.edit(commit = true) {
            putString(WALMART_CID, walmartAuthCredentials.cid!!)
            putString(WALMART_AUTH_TOKEN, walmartAuthCredentials.authToken!!)
            putString(WALMART_SPID, walmartAuthCredentials.spid!!)
            putString(WALMART_REFRESH_TOKEN, walmartAuthCredentials.refreshToken!!)
        }
    }

    fun clear() {
        // Applied asynchronously, unlike the synchronous saves, and also drops the in-memory
        // Walmart credentials.
        prefs.edit { clear() }
        walmartAuthCredentials = null
    }

    private const val EVVINEX_AUTH_TOKEN = "evvinex_auth_token"
    private const val EVVINEX_USER_EMAIL = "evvinex_email"

    private const val WALMART_CID = "walmart_cid"
    private const val WALMART_AUTH_TOKEN = "walmart_auth"
    private const val WALMART_SPID = "walmart_spid"
    private const val WALMART_REFRESH_TOKEN = "walmart_refresh_token"
}
