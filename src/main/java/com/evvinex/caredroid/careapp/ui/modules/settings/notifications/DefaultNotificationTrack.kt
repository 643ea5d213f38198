package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

/**
 * Track stored as the selected sound when none has been chosen yet.
 */
class DefaultNotificationTrack : NotificationTrack(resource = "default")
