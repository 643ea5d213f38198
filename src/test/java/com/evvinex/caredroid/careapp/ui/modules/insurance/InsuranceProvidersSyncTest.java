/*
 * Checks that a full sync brings a person's insurance providers from the stub server to the phone.
 * The test seeds one provider on the server for the signed-up person, runs a full sync by user
 * through HomeApp, and then reads the provider rows stored under that person's local id. The
 * server is started before the test and stopped after it.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import static org.junit.Assert.assertEquals;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A person's insurance providers: the ones on the server reach the phone with the app's sync. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceProvidersSyncTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, so only the provider seeded below exists.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void thePersonsProvidersOnTheServerReachThePhone() throws Exception {
        // HomeApp signs up against this server; app.me is the signed-up person.
        HomeApp app = new HomeApp(server).signUp("providers.user@example.com", "Grandma");
        JsonObject humana = new JsonObject();
        humana.addProperty("code", "humana");
        humana.addProperty("name", "Humana");
        humana.addProperty("active", true);
        // Added under the person's server id.
        server.addRecord(app.me.getId(), "insurance_providers", humana);

        // The parameters are serialized as the sync receives them.
        app.runSync(SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER).serialize());

        List<BelovedsInsuranceProviders> providers = Content.get().getBaseDao(BelovedsInsuranceProviders.class)
                .queryForEq("person_local_id", app.me.getLocalId());
        // One row means the provider was stored once and under this person.
        assertEquals(1, providers.size());
        assertEquals("humana", providers.get(0).getCode());
        assertEquals("Humana", providers.get(0).getName());
    }
}
