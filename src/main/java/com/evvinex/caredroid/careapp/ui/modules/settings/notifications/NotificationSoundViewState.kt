/*
 * Sealed view-state type whose only case, Render, carries the category list together with the
 * selected track.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import com.talmetec.amalia.core.ViewState

sealed class NotificationSoundViewState : ViewState {
    class Render(@JvmField val notificationCategories: List<NotificationCategory>, @JvmField val selectedTracked: NotificationTrack) : NotificationSoundViewState()
}
