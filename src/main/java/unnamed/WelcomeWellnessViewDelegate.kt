/*
 * Inflates the welcome layout as its own root and turns a click on the continue button into a
 * WelcomeContinueClicked event for the presenter.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.splash.WelcomeWellnessViewEvent
import com.talmetec.amalia.ui.BaseViewDelegate

/**
 * The welcome page: its continue button starts the sign-in flow.
 * Inflated with a null parent because the root is attached by the main auth view.
 */
@SuppressLint("InflateParams")
class WelcomeWellnessViewDelegate(lifecycleOwner: LifecycleOwner, layoutInflater: LayoutInflater) :
    BaseViewDelegate(lifecycleOwner, layoutInflater.inflate(R.layout.module_auth_content_welcome, null)) {

    /**
     * Looked up at construction, so the inflated layout must contain this button id.
     */
    private val continueButton: View = findViewById(R.id.module_auth_welcome_btn_continue)

    init {
        continueButton.setOnClickListener { pushEvent(WelcomeWellnessViewEvent.WelcomeContinueClicked) }
    }
}
