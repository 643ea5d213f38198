/*
 * Checks the phone section's collapsible part, using ContactAddTest's helpers to sign in and open
 * the add screen. At first the cell container is visible and the collapsible section is gone. The
 * test then clicks the phone section's expansion button, waits until the collapsible section is
 * shown, and checks that the fax container inside it is visible.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Person;
import com.walmart.caredroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact edit screen's phone section: only the cell number shows until its arrow opens the home, work and fax numbers. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditPhoneSectionTest {

    @Test
    public void theArrowOpensTheOtherPhoneNumbers() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = ContactAddTest.signInAs(application, "person-ann", "Ann");
        ContactEditFragment edit = ContactAddTest.openAddScreen(application, ContactAddTest.openShell(), ann);
        View form = edit.requireView();
        View others = form.findViewById(R.id.module_contact_edit_phone_collapsible_section);
        assertEquals(View.VISIBLE, form.findViewById(R.id.module_contact_edit_phone_cell_container).getVisibility());
        assertEquals(View.GONE, others.getVisibility());

        // Looked up inside the phone section: findViewById returns the first view with an id, so a
        // search from the whole form could reach another section's button if several sections
        // reuse the id.
        form.findViewById(R.id.module_contact_edit_phone_section).findViewById(R.id.section_form_view_expansion_btn).performClick();
        // isShown is true only when the section and all its ancestors are visible, so this waits
        // for the expansion to take effect.
        assertNotNull("the home, work and fax numbers show", ContactAddTest.waitFor(() -> others.isShown() ? others : null));
        assertEquals(View.VISIBLE, form.findViewById(R.id.module_contact_edit_fax_caontainer).getVisibility());
    }
}
