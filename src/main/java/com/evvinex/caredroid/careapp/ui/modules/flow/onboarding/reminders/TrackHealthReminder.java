/*
 * Declares no fields or logic beyond a public no-argument constructor, so all reminder data and
 * behaviour come from CustomReminder.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders;

import com.evvinex.caredroid.careapp.model.base.CustomReminder;

/**
 * The one-shot reminder to track health that the onboarding flow sets; its class keys the queued
 * reminders in OneShotLocalAlertManager and selects its alert plugin in AlertManager.
 */
public class TrackHealthReminder extends CustomReminder {

    public TrackHealthReminder() {
    }
}
