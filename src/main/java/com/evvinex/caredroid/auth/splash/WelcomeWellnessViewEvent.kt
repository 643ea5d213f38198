/*
 * Lists the welcome screen's events; the only case is the continue tap.
 */
package com.evvinex.caredroid.auth.splash

import com.talmetec.amalia.core.ViewEvent

sealed class WelcomeWellnessViewEvent : ViewEvent {
  object WelcomeContinueClicked : WelcomeWellnessViewEvent()
}
