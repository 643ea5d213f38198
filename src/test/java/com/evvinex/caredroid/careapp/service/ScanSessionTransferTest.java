/*
 * Drives ScanSessionTransferService under Robolectric against a StubServer that is started fresh
 * for each test. Each test signs a user up and leaves a closed scan session on disk with
 * closedSession. It hands that session over through enqueueScanSessionTransfer or
 * processScanSessionsTransfer, then starts the service itself from the intent the application
 * recorded, because Robolectric records started services instead of running them. Outcomes are
 * read back from the ScanSessionTransfer table through stored and state, polled with
 * SignInTest.waitFor so the work can finish after startCommand returns. The app's domain setting
 * is shared state: serverDown points it at a closed port, and tests repoint it to the stub server
 * before a retry.
 */
package com.evvinex.caredroid.careapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.google.gson.GsonBuilder;

import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/**
 * A card scan is handed to the transfer service (as the card scanner does when the user is done),
 * started by Android from its manifest entry: enqueued while the server is down, the transfer is
 * kept as failed; cancelled, the service stops; processed again with the server up, the scan is
 * uploaded and the transfer marked done.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSessionTransferTest {

    private StubServer server;

    /**
     * Runs before each test and pairs with stopServer after it, so each test talks to a server of
     * its own.
     */
    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aCardScanIsEnqueuedCancelledAndProcessedUntilUploaded() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // signUp returns only once the person row is stored locally, so its local id can be given
        // to the transfer below.
        Person self = signUp(application);
        String sessionId = closedSession(application, ScanSession.Type.INSURANCE_OR_ID_CARD_SCAN);

        // The user is done scanning while the server cannot be reached: the upload fails.
        serverDown();
        ScanSessionTransferService.enqueueScanSessionTransfer(application, sessionId, self.getLocalId());
        // Under Robolectric the enqueue call only records a startService intent; the test takes
        // that intent back and checks that it targets the transfer service before building the
        // service from it.
        Intent enqueue = shadowOf(application).getNextStartedService();
        assertEquals(ScanSessionTransferService.class.getName(), enqueue.getComponent().getClassName());
        ServiceController<ScanSessionTransferService> service = Robolectric.buildService(ScanSessionTransferService.class, enqueue).create();
        // create followed by startCommand replays a first start as Android would deliver it, with
        // flags 0 and start id 1.
        service.startCommand(0, 1);
        // waitFor polls the stored row until it reaches state 4, the state the assertion message
        // calls failed, or until waitFor gives up.
        assertTrue("the transfer is kept as failed", SignInTest.waitFor(() -> state(sessionId) == 4));
        // The row kept as failed still carries the person local id given at enqueue time.
        assertEquals(self.getLocalId(), stored(sessionId).mPersonLocalId);

        // The transfer is cancelled: the service stops.
        service.withIntent(new Intent(application, ScanSessionTransferService.class)
                .setAction("com.walmart.caredroid.intent.scan_transfert.action.scan_session.cancel")).startCommand(0, 2);
        // The cancel intent reaches the same running instance through withIntent with start id 2;
        // isStoppedBySelf reports that the service called stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Later, with the server back, the pending transfers are processed: the scan is uploaded.
        SettingsController.getInstance().setDomain(server.baseUrl());
        // No session id is passed here; the test relies on this pass picking up the row kept as
        // failed above.
        ScanSessionTransferService.processScanSessionsTransfer(application);
        Intent process = shadowOf(application).getNextStartedService();
        // A new service instance is built, since the earlier one stopped itself on cancel.
        Robolectric.buildService(ScanSessionTransferService.class, process).create().startCommand(0, 1);
        assertTrue("the transfer is done", SignInTest.waitFor(() -> state(sessionId) == 3));
    }

    @Test
    public void aTransferWhoseSessionFileCannotBeReadIsSetAside() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // A transfer left ready, whose session file was cut short.
        File info = new File(ScanCache.get(application).getScanSessionInfoFilePath("cut-short"));
        // No session was started for this id, so its folder is made here before the file is
        // written into it.
        info.getParentFile().mkdirs();
        // The text holds a key with no value, so it is not complete JSON and cannot be parsed.
        Files.write(info.toPath(), "{\"id\":".getBytes());
        // The row is stored directly instead of through enqueueScanSessionTransfer, so the only
        // intent sent is the one processScanSessionsTransfer sends below.
        Content.get().getBaseDao(ScanSessionTransfer.class).create(ScanSessionTransfer.create("cut-short", 1, 1));

        ScanSessionTransferService.processScanSessionsTransfer(application);
        Robolectric.buildService(ScanSessionTransferService.class, shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        // The row for the unreadable session must reach state 7, which the message calls set
        // aside.
        assertTrue("the transfer is set aside", SignInTest.waitFor(() -> state("cut-short") == 7));
    }

    @Test
    public void aFailedTransferEnqueuedAgainIsUploaded() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person self = signUp(application);
        String sessionId = closedSession(application, ScanSession.Type.INSURANCE_OR_ID_CARD_SCAN);
        serverDown();
        ScanSessionTransferService.enqueueScanSessionTransfer(application, sessionId, self.getLocalId());
        // Passing null makes runTheService build the service from the first intent; the returned
        // controller lets the second enqueue reach that same instance.
        ServiceController<ScanSessionTransferService> service = runTheService(application, null);
        // Waiting for mUploadTransfertTask to reach FINISHED as well as for state 4 makes sure the
        // first attempt is over before the second intent arrives.
        assertTrue(SignInTest.waitFor(() -> state(sessionId) == 4 && service.get().mUploadTransfertTask.getStatus() == AsyncTaskCompat.Status.FINISHED));

        // With the server back, the same session is handed over again.
        SettingsController.getInstance().setDomain(server.baseUrl());
        // The same session and person are enqueued again; stored reads only the first row with
        // this session id, so the assertion below follows that row.
        ScanSessionTransferService.enqueueScanSessionTransfer(application, sessionId, self.getLocalId());
        // The existing controller is passed so the new intent goes to the running service, as
        // Android does when the service is still alive.
        runTheService(application, service);
        assertTrue("the transfer is done", SignInTest.waitFor(() -> state(sessionId) == 3));
    }

    @Test
    public void aMedicationScanWhoseBatchIsRefusedIsKeptForALaterAttempt() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        signUp(application);
        Person gone = new Person("person-gone-from-the-server", true);   // removed on the server since the last sync
        Content.get().getBaseDao(Person.class).create(gone);
        String sessionId = closedSession(application, ScanSession.Type.MEDICATION_SCAN);
        // The stub server has no record with this person's id, so the batch sent for it is
        // refused.
        ScanSessionTransferService.enqueueScanSessionTransfer(application, sessionId, gone.getLocalId());
        runTheService(application, null);
        assertTrue("the transfer is kept as failed", SignInTest.waitFor(() -> state(sessionId) == 4));
    }

    @Test
    public void aMedicationScanForAPersonNotOnTheServerYetIsKeptForALaterAttempt() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        signUp(application);
        Person added = new Person(true);   // added on the phone, not synced yet
        Content.get().getBaseDao(Person.class).create(added);
        String sessionId = closedSession(application, ScanSession.Type.MEDICATION_SCAN);
        ScanSessionTransferService.enqueueScanSessionTransfer(application, sessionId, added.getLocalId());
        runTheService(application, null);
        // Waiting for either end state lets a wrong outcome fail on the assertEquals below with
        // its message, instead of as a timeout.
        assertTrue(SignInTest.waitFor(() -> state(sessionId) == 3 || state(sessionId) == 4));
        assertEquals("the transfer is kept as failed", 4, state(sessionId));
        // The photo upload itself went through: the row records one uploaded scan id, the single
        // photo that closedSession wrote.
        assertEquals("with its uploaded photo", 1, stored(sessionId).getUploadedScanIds().get().size());
        // The session on disk is not removed when the transfer fails, so it is still there for a
        // later attempt.
        assertNotNull("and its session", ScanSessionManager.get(application).loadSession(sessionId));
    }

    @Test
    public void theSyncAfterACardScanUploadSendsThePhotosOfAPlanAlreadySent() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        signUp(application);
        // A second person is added on the stub server under the signed-up account; the sync then
        // brings that person to the phone, where the row is found by server id.
        String grandmaId = server.addBeloved("scan.user@example.com", "Grandma");
        SignInTest.runTheAppsSyncAdapter(application);
        Person grandma = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", grandmaId).queryForFirst();
        String sessionId = closedSession(application, ScanSession.Type.INSURANCE_OR_ID_CARD_SCAN);
        // As the card scanner stores the plan; a sync sends it before its photo is uploaded.
        InsurancePlan plan = new InsurancePlan();
        plan.setPersonLocalId(grandma.getLocalId());
        plan.setTypeFromCardLabel("Health");
        plan.setClientSessionId(sessionId);
        // scan-1 is the scan id that closedSession gave the session's only photo, recorded here as
        // an upload not made yet.
        plan.setFrontPhotoTemporaryUpload("scan-1");
        plan.setIsNew(true);
        // The plan is marked new and stored through the syncable DAO, so the next sync sends it.
        Content.get().getSyncableDao(InsurancePlan.class, true).createOrUpdate(plan);
        SignInTest.runTheAppsSyncAdapter(application);
        // The server already holds the plan, sent before its photo was uploaded.
        assertEquals(1, server.records(grandmaId, "insurance_plans").size());

        ScanSessionTransferService.enqueueScanSessionTransfer(application, sessionId, grandma.getLocalId());
        runTheService(application, null);
        assertTrue("the transfer is done", SignInTest.waitFor(() -> state(sessionId) == 3));
        SignInTest.runTheAppsSyncAdapter(application);
        // After the upload, another sync must send the plan again with its photo, so the server
        // record's text now mentions scan-1.
        assertTrue("the plan's photo is sent", server.records(grandmaId, "insurance_plans").get(0).toString().contains("scan-1"));
    }

    @Test
    public void aSessionInTheOldCacheIsUploadedThoughAnotherThereCannotBeCopied() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person self = signUp(application);
        // Two transfers left ready by an older version, with their sessions in the old cache; the first one's file was cut short.
        ScanCache cache = ScanCache.get(application);
        // mOldRootScanCachePath is a separate cache root; a session there sits in a folder named
        // after its id, holding a file named after the id with .info.
        File cutShort = new File(cache.mOldRootScanCachePath, "old-cut-short");
        cutShort.mkdirs();
        Files.write(new File(cutShort, "old-cut-short.info").toPath(), "{\"id\":".getBytes());
        // This row is created before the good one, and the test checks that its failure does not
        // keep the other session from being uploaded.
        Content.get().getBaseDao(ScanSessionTransfer.class).create(ScanSessionTransfer.create("old-cut-short", 1, self.getLocalId()));
        String sessionId = closedSession(application, ScanSession.Type.INSURANCE_OR_ID_CARD_SCAN);
        // The good session's whole folder is moved from the current cache into the old root, so
        // the service can find it only there.
        Files.move(new File(cache.getScanSessionFolderPath(sessionId)).toPath(), new File(cache.mOldRootScanCachePath, sessionId).toPath());
        Content.get().getBaseDao(ScanSessionTransfer.class).create(ScanSessionTransfer.create(sessionId, 1, self.getLocalId()));

        ScanSessionTransferService.processScanSessionsTransfer(application);
        runTheService(application, null);
        assertTrue("the other session is uploaded", SignInTest.waitFor(() -> state(sessionId) == 3));
    }

    /**
     * Signs up through the app's own screens, then finds the local person whose server id is the
     * new account's; assertNotNull fails the test early if the first sync did not store it.
     */
    private Person signUp(Application application) throws Exception {
        SignInTest.signUpThroughTheApp(server, "scan.user@example.com", "secret1");
        SignInTest.nextActivity(application);   // the first sync is over
        Person self = OrmLiteUtils.queryPersonById(server.personIdOf("scan.user@example.com"));
        assertNotNull(self);
        return self;
    }

    /** What a scanner leaves: a closed session of that type on disk, with one photo. */
    private static String closedSession(Application application, ScanSession.Type type) throws Exception {
        ScanSessionManager manager = ScanSessionManager.get(application);
        // The returned id names the session's folder and files in the cache.
        String sessionId = manager.startSession(type);
        // Any type other than MEDICATION_SCAN is written as INSURANCE_SCAN in the scan JSON.
        String scanType = type == ScanSession.Type.MEDICATION_SCAN ? "MEDICATION_SCAN" : "INSURANCE_SCAN";
        // The registered ScanInfoDeserializer builds the ScanInfo from this JSON instead of plain
        // field reflection.
        ScanInfo scan = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(ScanInfo.class, new ScanInfo.ScanInfoDeserializer()).create().fromJson(
                "{\"scan_type\":\"" + scanType + "\",\"session_id\":\"" + sessionId + "\",\"scan_id\":\"scan-1\"}", ScanInfo.class);
        // A few bytes are written at the image path the cache gives for this scan, so the upload
        // has a file to send.
        Files.write(ScanCache.get(application).getImageFile(scan).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // The scan is added to the open session before close, so the closed session lists the
        // photo.
        manager.mSession.getScanInfoList().add(scan);
        manager.mSession.close();
        return sessionId;
    }

    /** Points the app at a port where no server listens. */
    private static void serverDown() throws Exception {
        // Binding port 0 gets a free port from the OS; the socket closes when the try block ends,
        // so nothing listens on that port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            SettingsController.getInstance().setDomain("http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** Android starts the transfer service (or hands the running one) each intent the app sent it. */
    private static ServiceController<ScanSessionTransferService> runTheService(Application application, ServiceController<ScanSessionTransferService> service) {
        // Drains every intent recorded since the last call; with none, the given controller,
        // possibly null, is returned unchanged.
        for (Intent sent; (sent = shadowOf(application).getNextStartedService()) != null; ) {
            assertEquals(ScanSessionTransferService.class.getName(), sent.getComponent().getClassName());
            // The first intent builds and creates the service when no controller is given; each
            // later intent reuses that instance through withIntent.
            service = service == null ? Robolectric.buildService(ScanSessionTransferService.class, sent).create() : service.withIntent(sent);
            service.startCommand(0, 1);
        }
        return service;
    }

    /**
     * Returns -1 when no row exists yet, so a poll waiting for a real state keeps waiting instead
     * of failing on null.
     */
    private static long state(String sessionId) {
        ScanSessionTransfer transfer = stored(sessionId);
        return transfer == null ? -1 : transfer.mState;
    }

    /**
     * Returns the first row for the session id, or null; the checked SQLException is rethrown as
     * an AssertionError so the helper can be called inside waitFor lambdas.
     */
    private static ScanSessionTransfer stored(String sessionId) {
        try {
            List<ScanSessionTransfer> rows = Content.get().getBaseDao(ScanSessionTransfer.class).queryForEq("scan_session_id", sessionId);
            return rows.isEmpty() ? null : rows.get(0);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
