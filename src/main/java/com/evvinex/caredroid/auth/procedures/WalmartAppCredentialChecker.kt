package com.evvinex.caredroid.auth.procedures

import android.content.Context
import com.talmetec.amalia.core.ViewState

/**
 * context is a plain constructor parameter, not a stored property.
 */
class WalmartAppCredentialChecker(context: Context) {

    /**
     * Stand-in for the retailer app's credential sharing: no app on the device shares Walmart
     * credentials, so they are reported unavailable and the flow goes through the sign-in page.
     */
    suspend operator fun invoke(): ViewState = WalmartAppCredentialState.WalmartCredentialsUnavailable
}
