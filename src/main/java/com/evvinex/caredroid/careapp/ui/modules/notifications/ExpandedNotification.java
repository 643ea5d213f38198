/*
 * Pairs a notification with the contact found for its avatar person, or null when none was found,
 * so one list row can bind both.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Notification;

public class ExpandedNotification
{
    public       Notification mNotification;
    public final Contact      mContact;

    public ExpandedNotification(final Notification notification, final Contact contact)
    {
        mContact = contact;
        mNotification = notification;
    }
}
