/*
 * Shows an error alert by inflating the module layout into the root view and binding its dismiss
 * icon and call-to-action button to ErrorAlertClickListener with kinds 0 and 1, which push
 * DismissAsked and CtaAsked events. renderViewState maps a RenderErrorAlert state onto the views,
 * hiding each field whose text is empty. The back button reuses the dismiss click path while a
 * session is active.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.transition.applyVisibility
import androidx.transition.inflate
import androidx.transition.load

import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

/**
 * View delegate showing an error alert.
 *
 * @param lifecycleOwner The lifecycle owner.
 * @param rootView The root view.
 */
class ErrorAlertViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View)
    : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the layout must
     * be inflated here before the findViewById fields below run.
     */
    init {
        rootView.context.inflate<View>(R.layout.module_excluded_user, rootView as ViewGroup, true)
    }

    /*
     * View
     */

    private val dismiss: ImageView = findViewById<ImageView>(R.id.module_excluded_user_dismiss)
        .also {
            // Kind 0 makes the listener cast this view to ImageView and push DismissAsked with the
            // module data.
            it.setOnClickListener(ErrorAlertClickListener(0, it, this))
        }
    private val image: ImageView = findViewById(R.id.module_excluded_user_image)
    private val header: TextView = findViewById(R.id.module_excluded_user_header)
    private val body: TextView = findViewById(R.id.module_excluded_user_body)
    private val cta: PillButton = findViewById<PillButton>(R.id.module_excluded_user_cta).also {
        // Kind 1 makes the listener cast this view to PillButton and push CtaAsked.
        it.setOnClickListener(ErrorAlertClickListener(1, it, this))
    }

    /*
     * Lifecycle
     */

    override fun onBackButtonPressed(): Boolean {
        // Returns true only when a session is active, after simulating a dismiss tap; otherwise
        // the press is not consumed here.
        val sessionActive = SessionController.getInstance().isSessionActive()
        if (SessionController.getInstance().isSessionActive()) {
            dismiss.callOnClick()
        }
        return sessionActive
    }

    /*
     * States
     */

    override fun renderViewState(state: ViewState) {
        super.renderViewState(state)
        if (state is ErrorAlertViewState.RenderErrorAlert) {
            val errorAlert = state.errorAlert
            val dismissible = state.dismissible
            // A non-dismissible state hides the close icon.
            dismiss.applyVisibility(dismissible)
            header.applyVisibility(errorAlert.header.isNotEmpty())
            body.applyVisibility(errorAlert.body.isNotEmpty())
            // Whether the call-to-action button is visible depends on buttonLabel.
            cta.applyVisibility(errorAlert.buttonLabel.isNotEmpty())
            // An empty iconUrl hides the image; otherwise the URL is loaded into it.
            if (errorAlert.iconUrl.isNotEmpty()) {
                load(errorAlert.iconUrl)?.into(image, null)
            } else {
                image.applyVisibility(false)
            }
            // Update text
            header.text = errorAlert.header
            body.text = errorAlert.body
            cta.text = errorAlert.buttonLabel
        }
    }
}
