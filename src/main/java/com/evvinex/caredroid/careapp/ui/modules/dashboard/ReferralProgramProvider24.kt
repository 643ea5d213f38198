/*
 * Creates a ReferralProgramPresenter as a child of the parent presenter on each call, runs the
 * optional hooks on it, and then initializes it with the parent's context and saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.referral.ReferralProgramPresenter
import com.talmetec.amalia.core.BasePresenter

class ReferralProgramProvider24(
    val parent: BasePresenter,
    val hooks: Function1<ReferralProgramPresenter, Unit>?
) : Function0<ReferralProgramPresenter> {
    override fun invoke(): ReferralProgramPresenter {
        if (parent.viewLifecycleOwner == null) {
            throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        }
        val childPresenter = ReferralProgramPresenter()
        parent.childPresenters.add(childPresenter)
        // A null hooks value simply skips configuration, and initialization still follows.
        hooks?.invoke(childPresenter)
        childPresenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return childPresenter
    }

}
