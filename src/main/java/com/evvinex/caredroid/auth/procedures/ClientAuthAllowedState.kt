/*
 * Carries the feature availability from the auth API as a view state.
 */
package com.evvinex.caredroid.auth.procedures

import com.evvinex.caredroid.careapp.model.FeatureAvailability
import com.talmetec.amalia.core.ViewState

class ClientAuthAllowedState(val featureAvailability: FeatureAvailability) : ViewState
