/*
 * Sealed view-event type whose only case, SelectSound, carries a single NotificationTrack.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import com.talmetec.amalia.core.ViewEvent

sealed class NotificationSoundViewEvent : ViewEvent {
    class SelectSound(@JvmField val notificationTrack: NotificationTrack) : NotificationSoundViewEvent()
}
