/*
 * Turns taps on the achievement viewer's toolbar back button and its call-to-action button into
 * module actions. A single listener type serves both: kind picks the branch, and owner is cast to
 * the viewer delegate, whose callback, uri and achievement it reads.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.view.View
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class AchievementsViewerClickListener(val kind: Int, val owner: Any) : View.OnClickListener {

    companion object {
        val BACK_CLICKED = 0
        val CTA_CLICKED = 1
    }

    override fun onClick(view: View) {
        when (kind) {
            // Back asks the module callback to run a cancelled edit-close action built for the
            // delegate's uri.
            BACK_CLICKED -> (owner as AchievementsViewerViewDelegate).run {
                val localCallback = moduleCallback
                val actionUri = ModuleUri.performActionEditCloseCancelled()
                actionUri.withModuleResultUri(null)
                localCallback.onModuleActionAsked(actionUri.forPerson(uri).build())
            }
            // This branch reads achievement, which renderViewState must have set first; because
            // the field is lateinit, a tap before any state arrives throws.
            CTA_CLICKED -> (owner as AchievementsViewerViewDelegate).run {
                var localCallback = moduleCallback
                pushEvent(AchievementsViewerViewEvent.CtaClicked(localCallback, achievement))
            }
            else -> throw NullPointerException()
        }
    }
}
