/*
 * Shared, stateless link-click listener: each click passes the link type to the contacts viewer's
 * static eligibility check and then returns false.
 */
package app.ui.contacts.listeners;

import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsViewerFragment;
import com.evvinex.caredroid.careapp.ui.view.ListenableURLSpan;

public final class ContactLinkListener implements ListenableURLSpan.Listener {
    public static final ContactLinkListener instance = new ContactLinkListener();

    private ContactLinkListener() {
    }

    @Override
    public final boolean onClick(String type) {
        ContactsViewerFragment.isEligible(type);
        return false;
    }
}
