/*
 * Registers the module named "referrals", whose only URI route sends the referral URI to a
 * ReferralProgramResolver built with this context and config.
 */
package com.evvinex.caredroid.careapp.ui.modules.referral

import android.content.Context

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(val context: Context) : ModuleConfig(context) {

    override fun getName(): String {
        return "referrals"
    }

    override fun bindUris(matcher: ModuleCiuriMatcher) {
        matcher.addURI(ReferralProgramResolver.REFERRAL_URI, ReferralProgramResolver(context, this))
    }
}
