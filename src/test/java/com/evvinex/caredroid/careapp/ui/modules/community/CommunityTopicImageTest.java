/*
 * Picks a picture for a new topic through the camera-or-gallery chooser and hands back a generated
 * JPEG as the gallery's result. It checks that the picture is uploaded to the forum straight away
 * and that the forum serves the same bytes. It then checks that the topic sent by sync 27 ends its
 * body with the picture's short URL. The screen's short-URL map and preview layout tie the upload
 * to the text that is posted.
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

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.DialogImagePickerFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsEditFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** A picture picked in the new-topic screen is uploaded to the forum at once, and the topic the app sends shows it in its body. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestedSyncs.class)
public class CommunityTopicImageTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPicturePickedForANewTopicIsUploadedAndShownInItsBody() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("image.user@example.com").joined("image_user");
        // The chooser may need camera and storage permissions; READ_MEDIA_IMAGES is given as a
        // string because the constant is not available on every compile SDK.
        shadowOf(app.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        long general = app.categoryId("General");
        FragmentActivity edit = app.open(ModuleUri.performActionEdit().modal().forPerson(app.me.getLocalId())
                .on("community_topics").withId(general).build());
        CommunityTopicsEditFragment screen = CommunityApp.screen(edit, CommunityTopicsEditFragment.class);

        // The add-image button opens the camera-or-gallery chooser; the user takes "Gallery".
        edit.findViewById(R.id.module_community_topic_edit_fab).performClick();
        // A one-element array lets the waitFor lambda store the fragment it finds, since a lambda
        // cannot assign to a local variable.
        DialogImagePickerFragment[] chooser = new DialogImagePickerFragment[1];
        SignInTest.waitFor(() -> (chooser[0] = (DialogImagePickerFragment) edit.getSupportFragmentManager().findFragmentByTag(DialogImagePickerFragment.TAG)) != null);
        assertNotNull("the camera-or-gallery chooser showed", chooser[0]);
        // Button index 1 is the chooser's "Gallery" choice, as the comment above says.
        chooser[0].onClick(chooser[0].getDialog(), 1);
        // Idling the main looper lets the chooser's click reach the point where the activity
        // starts the gallery intent.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertNotNull("the gallery was asked for a picture", gallery);

        // A 64x48 bitmap written as JPEG at quality 90 gives a real image file for the picker to
        // read.
        File picture = new File(app.application.getCacheDir(), "ramp.jpg");
        try (OutputStream out = Files.newOutputStream(picture.toPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The bytes are read back from the file as written, so they can be compared with what the
        // forum later serves.
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // The result is delivered for the same intent the screen started, as the gallery would
        // return it.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload is done once the short-URL map has one entry and the preview shows one URL
        // with no progress indicator left.
        assertTrue("the picture is uploaded", SignInTest.waitFor(() -> screen.getShortUrlMap().size() == 1
                && screen.previewImagesLayout.getUrls().size() == 1 && screen.previewImagesLayout.getUrlsShowingProgress().isEmpty()));
        // With exactly one upload, the map's only value is that picture's short URL.
        String shortUrl = screen.getShortUrlMap().values().iterator().next();
        // The short URL is relative, so it is joined to the stub server's base URL for the fetch.
        assertArrayEquals("the forum holds the picture", bytes, fetch(server.baseUrl() + shortUrl));

        screen.title.setText("Our new ramp");
        screen.body.setText("Built it this weekend.");
        screen.toolbar.getMenu().performIdentifierAction(R.id.menu_community_post, 0);
        app.runRequestedSync(27);   // the topics sync sends the new topic

        // The array lets the waitFor lambda keep the post it found, for the assertion on its raw
        // text.
        JsonObject[] first = new JsonObject[1];
        assertTrue("the forum has the topic", SignInTest.waitFor(() -> (first[0] = firstPost(app, general, "Our new ramp")) != null));
        // The body is the typed text, a newline, and a markdown image that points to the short
        // URL; an empty alt text gives "![](".
        assertEquals("Built it this weekend.\n![](" + shortUrl + ")", first[0].get("raw").getAsString());
    }

    /** The first post of the topic of that title in the category, as the forum serves it; null while there is none. */
    private static JsonObject firstPost(CommunityApp app, long categoryId, String title) {
        // Lists the category's topics on every call, takes the first topic with an exactly
        // matching title, and fetches that topic to return post 0 of its stream. Any exception is
        // rethrown as an AssertionError, so a failed request fails the test rather than looking
        // like a topic that does not exist yet.
        try {
            for (JsonElement t : app.call("GET", "/c/" + categoryId + ".json", null).getAsJsonObject()
                    .getAsJsonObject("topic_list").getAsJsonArray("topics")) {
                if (title.equals(t.getAsJsonObject().get("title").getAsString())) {
                    return app.call("GET", "/t/" + t.getAsJsonObject().get("id").getAsLong() + ".json", null).getAsJsonObject()
                            .getAsJsonObject("post_stream").getAsJsonArray("posts").get(0).getAsJsonObject();
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fetches the URL with a plain GET and asserts a 200 response before reading. It reads the
     * whole body into memory, which is enough for the small test image.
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
