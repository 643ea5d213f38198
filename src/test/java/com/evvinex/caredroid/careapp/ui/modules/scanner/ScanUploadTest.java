/*
 * Drives the card scanner and the medication label scanner end to end under Robolectric. Each test
 * opens a capture screen through a module URI and hands the camera preview a surface. It simulates
 * each shutter tap by delivering a synthetic NV21 preview frame, then runs the transfer service
 * from the intents the app queued and checks what the stub server received. Every helper reads the
 * same SignedUpCarer, built in setUp, for its database, server and application. Order matters: the
 * camera must be registered before the shell starts, the preview surface must exist before the
 * screen reports itself initialized, and the transfer service can run only after a screen has
 * queued its intent.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import androidx.appcompat.app.AlertDialog;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanPreviewFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/**
 * The scanners as the app starts them (capture screens opened by their module URI actions), on the
 * device's camera (Robolectric's, with one back camera; the test delivers the preview frame the
 * camera would after each shutter tap). The card scanner: the user shoots and accepts the front and
 * the back of a photo ID; the app stores the card and its transfer service uploads both photos. The
 * label scanner: four shots of a bottle; the app uploads the photos, posts the scan batch, and reads
 * back the person's scan status (GET medication_scans/status).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanUploadTest {

    /**
     * The signed-up account with its person, stub server and application; rebuilt before each test
     * and stopped after it.
     */
    private SignedUpCarer carer;

    @Before
    public void setUp() throws Exception {
        carer = new SignedUpCarer("scan.card@example.com");
        // Camera permission and camera id 0 as a back-facing camera are set up before the shell
        // starts, so the capture screens opened later can open a camera; startPreview asserts that
        // one was opened.
        shadowOf(carer.mApplication).grantPermissions(android.Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        carer.syncAndStartShell();
    }

    @After
    public void tearDown() {
        // Removes the camera registered in setUp, so the next test's setUp registers camera 0
        // again from a clean list.
        ShadowCamera.clearCameraInfo();
        carer.stop();
    }

    @Test
    public void bothSidesOfAPhotoIdAreShotAndUploaded() throws Exception {
        // As the wallet's add button asks it (WalletFragment).
        ModuleUri scanCard = ModuleUri.performActionScanCard();
        // One scanner entry, titled "Photo ID", wrapped in the scanners parameters that the
        // capture screen reads from its parcelable argument.
        CardScannersParameters.Builder scanners = CardScannersParameters.builder();
        scanners.with(CardScannerParameters.builder("Photo ID").parameters);
        scanCard.withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, scanners.parameters);
        scanCard.withParameter("rationale_type", 2);
        CardScanFragment scanner = carer.open(scanCard.forPerson(carer.mPerson.getLocalId()).on("wallet").build(), CardScanFragment.class);

        CameraView cameraView = scanner.mCameraView;
        startPreview(cameraView);
        // Polled only after startPreview, because the test expects the screen to initialize only
        // once its preview has a surface.
        SignedUpCarer.waitFor(() -> scanner.mInitialized);
        assertTrue("the preview runs", shadowOf(cameraView.getCamera()).isPreviewing());

        // Two accepted shots, front and then back; the asserts below expect both photo upload ids
        // to be set after exactly these two.
        shoot(scanner, cameraView.getCamera());
        shoot(scanner, cameraView.getCamera());

        // The card is stored (off the main thread) with both photos, and its upload is handed to the transfer service.
        IdCard[] stored = new IdCard[1];
        // The card is written off the main thread, so this polls the database. The one-element
        // array carries the row out of the lambda, which cannot assign to a local, and the checked
        // SQLException is rethrown as an AssertionError so the test fails instead of looping.
        SignedUpCarer.waitFor(() -> {
            try {
                return (stored[0] = Content.get().getBaseDao(IdCard.class).queryBuilder().where()
                        .eq("person_local_id", carer.mPerson.getLocalId()).queryForFirst()) != null;
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });
        IdCard card = stored[0];
        assertNotNull(card.mFrontPhotoTemporaryUpload);
        assertNotNull(card.mBackPhotoTemporaryUpload);
        // The capture screen then closes (its view goes) without a throw.
        scanner.getParentFragmentManager().beginTransaction().remove(scanner).commitNow();
        runTheTransferService();

        // Both photos reach the server as the card's temporary uploads, as JPEG pictures.
        SignedUpCarer.waitFor(() -> carer.mServer.accountRecords(carer.mEmail, "temporary_uploads").size() == 2);
        List<JsonObject> uploads = carer.mServer.accountRecords(carer.mEmail, "temporary_uploads");
        for (JsonObject upload : uploads) {
            String uuid = upload.get("uuid").getAsString();
            // Each upload's uuid must equal one of the card's two ids, which ties the uploaded
            // photos to this card.
            assertTrue(uuid, uuid.equals(card.mFrontPhotoTemporaryUpload) || uuid.equals(card.mBackPhotoTemporaryUpload));
            try (InputStream in = new URL(upload.get("url").getAsString()).openStream()) {
                byte[] jpeg = in.readAllBytes();
                // A JPEG file begins with the bytes 0xFF 0xD8. The & 0xff turns a signed byte such
                // as (byte) 0xFF, which reads as -1, into 255 before comparing, and the 100-byte
                // floor rejects a nearly empty file.
                assertTrue("a JPEG picture", jpeg.length > 100 && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
            }
        }
    }

    @Test
    public void fourLabelShotsAreUploadedAsAScanBatchWhoseStatusComesBack() throws Exception {
        // As the medication list's add button asks it when the scanner is on.
        ModuleUri scan = ModuleUri.performActionScanMedication();
        scan.withSource("Medication");
        MedicationScanFragment scanner = carer.open(scan.forPerson(carer.mPerson.getLocalId()).on("medications").build(), MedicationScanFragment.class);
        Camera camera = startPreview(scanner.mCameraView);
        SignedUpCarer.waitFor(() -> scanner.mInitialized);

        // The label scanner asks for four good shots around the bottle, then offers another scan.
        for (int shot = 1; shot <= 4; shot++) {
            // Each round: tap the shutter, wait until saving starts, drain the main looper so the
            // work posted by the tap runs, deliver one frame, then wait until saving ends. The
            // valid count must then equal the round number, 1 through 4.
            scanner.mControlScanShutterRoot.performClick();
            SignedUpCarer.waitFor(() -> scanner.mIsSaving.get());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize()));
            int taken = shot;
            SignedUpCarer.waitFor(() -> !scanner.mIsSaving.get());
            assertEquals(taken, scanner.getValidScanCount());
        }
        // After the fourth shot the scanner shows a dialog; its negative button declines another
        // scan so the batch is sent.
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue("the scanner offers another scan", again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runTheTransferService();

        // The four label photos reach the server, and the batch naming them.
        SignedUpCarer.waitFor(() -> carer.mServer.records(carer.mPersonId, "medication_scans").size() == 1);
        JsonObject batch = carer.mServer.records(carer.mPersonId, "medication_scans").get(0);
        assertEquals(4, batch.getAsJsonArray("image_uuids").size());
        assertEquals(4, carer.mServer.accountRecords(carer.mEmail, "temporary_uploads").size());
        // The server's scan status for Grandma comes back: the scanner stays on, the batch is being read.
        SignedUpCarer.waitFor(() -> {
            ScanSessionTransfer.Status status = MedicationUtils.getScansSessionStatus(Content.get(), carer.mPerson);
            return status != null && status.mMessage != null;
        });
        ScanSessionTransfer.Status status = MedicationUtils.getScansSessionStatus(Content.get(), carer.mPerson);
        assertTrue(status.mActive);
        assertEquals("We are reading your 1 medication scan.", status.mMessage.mPersistent);
    }

    /** Robolectric draws no hardware layers, so no window makes the preview's surface: hand the preview widget one, as the window does on a device. */
    private static Camera startPreview(CameraView cameraView) {
        assertNotNull("the capture screen opened the camera", cameraView.getCamera());
        // The CameraView's first child is taken to be its TextureView. Calling its listener
        // directly with a 640x480 surface stands in for the window creating the surface.
        TextureView preview = (TextureView) cameraView.getChildAt(0);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 480);
        return cameraView.getCamera();
    }

    /** Android starts the transfer service for each intent the app sent it (the first sync asked it to process pending transfers). */
    private void runTheTransferService() {
        ServiceController<ScanSessionTransferService> service = null;
        int commands = 0;
        // Drains every service start the app requested, in order. The first intent creates the
        // service; later intents are fed to the same controller, and startCommand gets start ids
        // 1, 2, 3… so each command is distinct.
        for (Intent sent; (sent = shadowOf(carer.mApplication).getNextStartedService()) != null; ) {
            assertEquals(ScanSessionTransferService.class.getName(), sent.getComponent().getClassName());
            service = service == null ? Robolectric.buildService(ScanSessionTransferService.class, sent).create() : service.withIntent(sent);
            service.startCommand(0, ++commands);
        }
        // Stays null when the app queued no service start at all.
        assertNotNull("the scanner handed the upload to the transfer service", service);
    }

    /** The user taps the shutter; the camera delivers its next preview frame; the user accepts the shot. */
    private void shoot(CardScanFragment scanner, Camera camera) throws Exception {
        scanner.mShutterBton.performClick();
        // The click is expected to raise mIsSaving before the frame is delivered; the frame then
        // completes that capture.
        SignedUpCarer.waitFor(() -> scanner.mIsSaving.get());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize()));
        // Waits for the preview screen that shows the captured shot; tapping its accept button
        // keeps the shot.
        CardScanPreviewFragment shot = SignedUpCarer.await(carer.mApplication, scanner.requireActivity(), CardScanPreviewFragment.class);
        shot.requireView().findViewById(R.id.preview_scan_accept_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** An NV21 frame of that size: a light card on a dark table. */
    private static byte[] frame(Camera.Size size) {
        int w = size.width, h = size.height;
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes. For a 640x480
        // preview that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // For a 640x480 preview the card spans x 81–559 and y 97–383, strictly inside w/8,
                // 7w/8, h/5 and 4h/5.
                boolean card = x > w / 8 && x < w * 7 / 8 && y > h / 5 && y < h * 4 / 5;
                // Card pixels alternate every 8 columns between luma 220 and 160 (x/8 % 2 is 0 or
                // 1, times 60), which gives the frame edges; the table is a flat 30.
                nv21[y * w + x] = (byte) (card ? 220 - (x / 8 % 2) * 60 : 30);
            }
        }
        // A chroma value of 128 means no colour, so the frame is greyscale.
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        return nv21;
    }
}
