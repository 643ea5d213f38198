/*
 * Runs one avatar change end to end: sign up and join, open the community profile, pick a
 * generated JPEG from the gallery, keep the crop screen's proposal, then check the forum's avatar,
 * the uploaded bytes and the phone's CommunityUser. The RequestedSyncs shadow records the app's
 * sync requests, which CommunityApp.runRequestedSync consumes. A fresh stub server is started
 * before and stopped after each test. The test ends by letting the looper run for a while to show
 * the new user on the phone triggers no second upload and no further sync of content type 26.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.community.CommunityUser;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.DialogImagePickerFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.community.profile.CommunityProfileFragment;
import com.evvinex.caredroid.pods.camera.CropImage;
import com.walmart.caredroid.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** A new avatar: picked from the gallery on the profile, cropped, uploaded to the forum and made the user's avatar there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestedSyncs.class)
public class CommunityAvatarTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; server.baseUrl() reports it.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aCroppedPictureBecomesTheUsersAvatarOnTheForum() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("avatar.user@example.com").joined("avatar_user");
        // Granted up front so the picker goes straight on to the camera or gallery; the media
        // permission is given by its string name.
        shadowOf(app.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        FragmentActivity profile = app.open(ModuleUri.performActionView().modal().forPerson(app.me.getLocalId()).on("community_profile").build());
        CommunityApp.screen(profile, CommunityProfileFragment.class);
        // The profile's own request for type 26 is consumed here, so the final check sees only
        // requests made after the upload.
        app.runRequestedSync(26);

        // Tapping the avatar opens the camera-or-gallery chooser; the user takes "Gallery".
        profile.findViewById(R.id.module_community_profile_avatar_container).performClick();
        DialogImagePickerFragment[] chooser = new DialogImagePickerFragment[1];
        SignInTest.waitFor(() -> (chooser[0] = (DialogImagePickerFragment) profile.getSupportFragmentManager().findFragmentByTag(DialogImagePickerFragment.TAG)) != null);
        assertNotNull("the camera-or-gallery chooser showed", chooser[0]);
        // Choice index 1 of the chooser is Gallery.
        chooser[0].onClick(chooser[0].getDialog(), 1);
        // Runs the posted click work so the gallery request is started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertNotNull("the gallery was asked for a picture", gallery);
        File picture = new File(app.application.getCacheDir(), "me.jpg");
        try (OutputStream out = Files.newOutputStream(picture.toPath())) {
            // A 300 × 200 picture is not square, so the crop screen must offer a square of it.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery answers with a file URI to the written JPEG.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The picture goes to the crop screen; the user keeps the proposed square.
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        assertTrue("the crop screen starts", SignInTest.waitFor(() -> {
            // Started-for-result intents are drained until the crop screen's, and others are
            // dropped.
            while ((crop[0] = shadowOf(profile).getNextStartedActivityForResult()) != null) {
                if (CropImage.class.getName().equals(crop[0].intent.getComponent().getClassName())) return true;
            }
            return false;
        }));
        assertEquals(CropImage.class.getName(), crop[0].intent.getComponent().getClassName());
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop[0].intent).setup().visible().get();
        // The keep button is found by position: the second button in the second row of the
        // content's first child, so a layout change of the crop screen moves it.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup row = (ViewGroup) buttons.getChildAt(1);
        ((Button) row.getChildAt(1)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The cropped bytes are read from the file named by the crop intent's "output" extra, to
        // compare with what the forum stores.
        byte[] cropped = Files.readAllBytes(new File(((Uri) crop[0].intent.getParcelableExtra("output")).getPath()).toPath());
        // Returning RESULT_OK to the profile is what starts the upload.
        shadowOf(profile).receiveResult(crop[0].intent, Activity.RESULT_OK, null);

        // The upload and the avatar choice reach the forum; the profile then asks for the user again.
        String[] avatar = new String[1];
        assertTrue("the forum's avatar is an uploaded file", SignInTest.waitFor(() -> {
            try {
                avatar[0] = app.call("GET", "/session/current.json", null).getAsJsonObject()
                        .getAsJsonObject("current_user").get("avatar_template").getAsString();
                // The wait ends once the forum's avatar template points at an uploaded file under
                // "/files/".
                return avatar[0].startsWith("/files/");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        // The profile asks for the user again after the change; running that sync brings the new
        // avatar to the phone.
        app.runRequestedSync(26);
        assertArrayEquals("the forum holds the cropped picture", cropped, fetch(server.baseUrl() + avatar[0]));
        // The first CommunityUser row is taken as this user, since one community user has joined
        // here.
        CommunityUser user = Content.get().getBaseDao(CommunityUser.class).queryBuilder().queryForFirst();
        assertEquals("the phone has the new avatar", avatar[0], user.getAvatarTemplate());

        // The new user on the phone does not start another upload of the picture.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("one upload", avatar[0], app.call("GET", "/session/current.json", null).getAsJsonObject()
                .getAsJsonObject("current_user").get("avatar_template").getAsString());
        // Every earlier type-26 request was taken off the list, so any one found now came after
        // the avatar change.
        assertTrue("no user sync asked again", RequestedSyncs.REQUESTED.stream().noneMatch(extras -> extras.getString(SyncService.KEY_SYNC_PARAMETERS) != null
                && SyncParameters.deserialize(extras.getString(SyncService.KEY_SYNC_PARAMETERS)).getContentTypes().contains(26)));
    }

    /**
     * Reads the whole body of a GET; any status other than 200 fails the test.
     */
    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
