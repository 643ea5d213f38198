package com.evvinex.caredroid.careapp.ui.invitation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.InviteBelovedActivity;
import com.evvinex.caredroid.careapp.ui.activity.InviteCareSomeoneActivity;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.walmart.caredroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Adding someone to care for (InviteBelovedActivity): "Someone else" opens the name screen, and
 * "Get started" with a name creates the person on the server, kept on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteBelovedTest {

    private SignedUpCarer carer;

    @Before
    public void signUp() throws Exception {
        carer = new SignedUpCarer("ann@example.com");
        carer.syncAndStartShell();
    }

    @After
    public void stop() {
        carer.stop();
    }

    @Test
    public void someoneElseIsAddedByName() throws Exception {
        Activity invite = Robolectric.buildActivity(InviteBelovedActivity.class,
                InviteBelovedActivity.createOpenInviteBelovedIntent(carer.mShell)).setup().get();
        invite.findViewById(R.id.invite_beloved_input_button).performClick();
        InviteBelovedSomeoneFragment name = carer.await(invite, InviteBelovedSomeoneFragment.class);
        assertEquals(InviteCareSomeoneActivity.class, name.getActivity().getClass());

        name.mNameEdit.setText("Mia");
        name.getView().findViewById(R.id.invite_beloved_someone_get_started_bton).performClick();
        SignedUpCarer.waitFor(() -> {
            try {
                for (Contact contact : Content.get().getBaseDao(Contact.class).queryForEq("called_by", "Mia")) {
                    Person person = Content.get().getBaseDao(Person.class).queryForId(contact.getPersonLocalId());
                    if (person != null && person.getId() != null) return true;
                }
                return false;
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });
        SignedUpCarer.waitFor(name.getActivity()::isFinishing);
    }
}
