package com.evvinex.caredroid.careapp.ui.modules.auth

import android.content.Context

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

/**
 * Module config for "auth"; it owns the URI bindings for password reset links.
 */
class Config(val context: Context) : ModuleConfig(context) {
    override fun getName(): String {
        return "auth"
    }

    override fun bindUris(matcher: ModuleCiuriMatcher) {
        // Registers the single-use-token pattern so matching links resolve through
        // ForgotEvviNexPasswordResolver with this config.
        matcher.addURI(ForgotEvviNexPasswordResolver.FORGOT_EVVINEX_PASSWORD_URI, ForgotEvviNexPasswordResolver(context, this))
    }
}
