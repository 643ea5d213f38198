/*
 * Signs up a carer through SignedUpCarer and opens the app's shell. The tests then use the contact
 * edit screen and GeocodeService against places held by the stub server. Suggestions and details
 * arrive off the test thread, so each check polls with SignedUpCarer.waitFor before asserting. The
 * geocode result is delivered on the shared Otto bus, which the test listens on only while the
 * service runs.
 */
package com.evvinex.caredroid.careapp.service.googleplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.GeocodeEvent;
import com.evvinex.caredroid.careapp.model.google.AddressItem;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactEditFragment;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The address field of a contact's edit screen: the typed text gets suggestions from the places
 * service (the stub server, at the address the domain setting gives), and the one picked fills the
 * address fields from its details; geocoding an address finds the place it names.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressLookupTest {

    private SignedUpCarer carer;

    @Before
    public void signUp() throws Exception {
        carer = new SignedUpCarer("address.user@example.com");
        // The sync brings the account's settings, with the key the places service takes.
        carer.syncAndStartShell();
    }

    @After
    public void stop() {
        carer.stop();
    }

    @Test
    public void aSuggestionPickedInTheAddressFieldFillsTheAddress() throws Exception {
        // Adds one place to the stub server and returns its place id, which the suggestion is
        // expected to carry.
        String clinic = carer.mServer.addPlace(null, "12", "Harbor View Road", "Portland", "Maine", "ME", "04101", 43.66, -70.25);
        // Opens the add action on the contacts module for the signed-up person and returns the
        // fragment, whose controller holds the address views.
        ContactEditFragment edit = carer.open(ModuleUri.performActionAdd().forPerson(carer.mPerson.getLocalId()).on("contacts").build(),
                ContactEditFragment.class);
        AddressEditText line1 = edit.mController.mAddressInfoAddressLine1;

        // Focus is given first, as when a user taps the field before typing.
        line1.requestFocus();
        line1.setText("12 harbor");
        // Suggestions come from a lookup off the main thread, so the adapter is polled until it
        // has rows.
        SignedUpCarer.waitFor(() -> line1.getAdapter().getCount() > 0);
        // One suggestion (the one held address that matches), then the attribution row.
        assertEquals(2, line1.getAdapter().getCount());
        AddressItem suggestion = (AddressItem) line1.getAdapter().getItem(0);
        assertEquals("12 Harbor View Road, Portland, ME 04101, USA", suggestion.getPrimaryText());
        assertEquals(clinic, suggestion.getPlaceId());

        // The user taps the suggestion; Android runs the details service the field starts.
        line1.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent started = null;
        // The user's tap is replayed at adapter position 0 with null views, so the listener works
        // from the position alone. This loop then reads every recorded service start and keeps the
        // last one aimed at PlaceDetailsService, since sign-up and the shell start other services
        // too.
        for (Intent next; (next = shadowOf(carer.mApplication).getNextStartedService()) != null; ) {
            if (PlaceDetailsService.class.getName().equals(next.getComponent().getClassName())) started = next;
        }
        assertNotNull("the details service was started", started);
        Robolectric.buildService(PlaceDetailsService.class, started).create().startCommand(0, 1);

        // The city is waited on first; once it shows, the other fields are checked directly.
        SignedUpCarer.waitFor(() -> "Portland".equals(edit.mController.mAddressInfoCityContainer.getText()));
        assertEquals("12 Harbor View Road", line1.getText().toString());
        assertEquals("ME", edit.mController.mAddressInfoStateContainer.getText());
        assertEquals("04101", edit.mController.mAddressInfoZipcodeContainer.getText());
    }

    @Test
    public void anAddressIsGeocodedToThePlaceItNames() throws Exception {
        // A one-element array lets the anonymous listener hand the event back to the test method.
        GeocodeEvent[] heard = new GeocodeEvent[1];
        Object listener = new Object() {
            @Subscribe
            public void onGeocoded(GeocodeEvent event) {
                heard[0] = event;
            }
        };
        // Otto delivers GeocodeEvent to the @Subscribe methods of registered objects.
        // Unregistering in finally keeps the listener off the shared bus even when the wait fails.
        EventProvider.BUS.register(listener);
        try {
            // The token 42 is sent with the address and checked on the event below, which ties the
            // result to this request.
            Intent intent = new Intent(carer.mApplication, GeocodeService.class)
                    .putExtra(GeocodeService.KEY_ADDRESS_LINE_1, "350 Fifth Avenue")
                    .putExtra(GeocodeService.KEY_CITY, "New York")
                    .putExtra(GeocodeService.KEY_STATE, "NY")
                    .putExtra(GeocodeService.KEY_TOKEN, 42L);
            Robolectric.buildService(GeocodeService.class, intent).create().startCommand(0, 1);
            SignedUpCarer.waitFor(() -> heard[0] != null);
        } finally {
            EventProvider.BUS.unregister(listener);
        }
        assertEquals(42L, heard[0].mToken);
        assertNotNull("a place was found", heard[0].mResult);
        assertEquals("350 Fifth Avenue, New York, NY 10118, USA", heard[0].mResult.getAddress());
        // Latitude is a double, so it is compared with a tolerance of 0.001 degrees.
        assertEquals(40.748, heard[0].mResult.getGeometry().getLatitude(), 0.001);
    }
}
