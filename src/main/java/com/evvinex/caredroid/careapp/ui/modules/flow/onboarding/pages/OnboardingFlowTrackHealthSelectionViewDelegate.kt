/*
 * Renders the tracker selection page on top of the base recycler view delegate, which owns the
 * tracker button list. When a list finishes loading, it shows either the list or a continue
 * button, never both, and switches the title text to match. An empty list fades the container and
 * the title in to the "ready" title.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import androidx.transition.applyVisibility
import android.view.View
import android.widget.LinearLayout
import android.widget.TextSwitcher
import androidx.lifecycle.LifecycleOwner
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.BaseRecyclerViewDelegate
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState
import com.walmart.caredroid.R

class OnboardingFlowTrackHealthSelectionViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) :
        BaseRecyclerViewDelegate(lifecycleOwner, rootView, R.id.module_onboarding_flow_track_health_selection_buttons) {

    val container = findViewById<LinearLayout>(R.id.module_onboarding_flow_track_health_selection_container)
    val title = findViewById<TextSwitcher>(R.id.module_onboarding_flow_track_health_selection_title)
    val trackersList = findViewById<View>(R.id.module_onboarding_flow_track_health_selection_buttons)
    val continueButton = findViewById<View>(R.id.module_onboarding_flow_track_health_selection_continue_button)

    override fun renderViewState(state: ViewState) {
        // The base delegate renders the list first, and the visibility and title handling below is
        // added on top of it.
        super.renderViewState(state)
        when (state) {
            is RecyclerViewState.ListLoaded -> {
                // The two visibilities are opposite, so exactly one of the tracker list and the
                // continue button is shown.
                trackersList.applyVisibility(state.items.isNotEmpty())
                continueButton.applyVisibility(state.items.isEmpty())

                if (state.items.isEmpty()) {
                    // The fade transition and the title's in-animation are set only in the empty
                    // case. A non-empty list changes the title without setting any animation here.
                    TransitionManager.beginDelayedTransition(container, Fade(Fade.IN))
                    title.setInAnimation(context, android.R.anim.fade_in)
                    title.setText(getString(R.string.module_onboarding_flow_track_health_selection_title_ready))
                } else {
                    title.setText(getString(R.string.module_onboarding_flow_track_health_selection_title))
                }
            }
        }
    }
}
