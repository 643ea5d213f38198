/*
 * Sends one GET through HttpExecutor with a session whose token the stub server does not accept.
 * The 401 reply must come back as UnauthorizedException, carrying the HTTP code, the server's
 * error code and its message list. The domain is pointed at a fresh stub server before the test.
 */
package com.evvinex.caredroid.careapp.service.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.SimpleJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The executor turns the server's error answers into the app's exceptions, with the server's message. */
@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        SettingsController.getInstance().setDomain(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSessionTheServerNoLongerKnowsGetsAnUnauthorizedException() {
        // The server has no record of these credentials, so it answers any request made with them
        // with 401.
        Session session = new Session("gone@example.com", "1", "2", null,
                new WalmartAuthCredentials("spid", "cid", "expired-token", "spid|cid", "expired-token"));
        // The request is built from a new URI and given the session whose credentials go with it,
        // the GET method, and the beloveds path under the domain.
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        builder.append("beloveds");
        HttpRequest request = builder.build();
        // The handler would parse a JSON body into a JsonObject with the app's model deserializer,
        // but a 401 reply is expected to throw before any result is returned.
        request.setHandler(new SimpleJsonHandler<>("", JsonObject.class, GsonFactory.getModelsFactoryDeserializer()));

        try {
            HttpExecutor.getInstance().execute(request);
            // Reached only if execute returns normally, which this test counts as a failure.
            fail("a 401 answer must throw");
        } catch (UnauthorizedException e) {
            assertEquals(401, e.mRestStatus.mHttpCode);
            // mErrorCode and mErrors come from the server's reply body, so these checks show that
            // the body was parsed, not only the status line.
            assertEquals(1, e.mRestStatus.mErrorCode);
            assertTrue(e.mRestStatus.mErrors.contains("You need to sign in again."));
        }
    }
}
