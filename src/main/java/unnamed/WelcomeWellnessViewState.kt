/*
 * A single object state shows the welcome page, so every emission is the same instance.
 */
package unnamed

import com.talmetec.amalia.core.ViewState

/**
 * States of the welcome page, the first page of the sign-in flow.
 */
sealed class WelcomeWellnessViewState : ViewState {
    object ShowWelcomePage : WelcomeWellnessViewState()
}
