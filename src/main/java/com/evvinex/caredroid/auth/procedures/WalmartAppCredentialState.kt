/*
 * Whether Walmart credentials are available: unavailable is a singleton object, available a plain
 * class with no data.
 */
package com.evvinex.caredroid.auth.procedures

import com.talmetec.amalia.core.ViewState

sealed class WalmartAppCredentialState : ViewState {
  object WalmartCredentialsUnavailable: WalmartAppCredentialState()
  class WalmartCredentialsAvailable: WalmartAppCredentialState()
}
