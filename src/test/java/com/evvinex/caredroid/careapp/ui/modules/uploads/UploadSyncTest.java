/*
 * Runs the whole path from adding a file to syncing it, against a StubServer started before and
 * stopped after each test. HomeApp signs up a user, and the files add URI opens the edit screen
 * and its chooser. The gallery answer supplies a JPEG from the cache directory, and the test saves
 * and then runs the requested sync of content type 6. It then checks three results: the server's
 * uploads for the user hold one file with the same body, name, type and bytes; the phone's row
 * takes the server id and drops its local path; and tapping that row in the files list starts a
 * view intent whose data reads back the same bytes.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.DialogImagePickerFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** A picture added to the files through the picker is sent by the files sync the save asks for: the server holds the file, and the file's row opens it from there. */
@RunWith(RobolectricTestRunner.class)
public class UploadSyncTest {

    /**
     * A fresh server for each test, so no record from an earlier test is left in the uploads
     * collection.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, by the usual socket convention.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        // @After runs even when the test fails, so the server's port is always released.
        server.stop();
    }

    @Test
    public void aPicturePickedForTheFilesReachesTheServer() throws Exception {
        // app.me is the signed-up person, used below both for the URIs and for the server lookup
        // by id.
        HomeApp app = new HomeApp(server).signUp("files.user@example.com", "Grandma");
        shadowOf(app.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");

        // The files list's add button: the new file's edit screen opens the camera-or-gallery chooser.
        FragmentActivity modal = app.open(ModuleUri.performActionAdd().forPerson(app.me.getLocalId()).on("files").build());
        UploadEditFragment edit = HomeApp.screen(modal, UploadEditFragment.class);
        // A one-slot array lets the lambda store the chooser it finds, because a lambda cannot
        // assign to a local variable.
        DialogImagePickerFragment[] chooser = new DialogImagePickerFragment[1];
        // This waitFor takes a boolean condition, so the chooser itself is read from the array
        // afterwards.
        SignInTest.waitFor(() -> (chooser[0] = (DialogImagePickerFragment) modal.getSupportFragmentManager().findFragmentByTag(DialogImagePickerFragment.TAG)) != null);
        assertNotNull("the camera-or-gallery chooser showed", chooser[0]);
        chooser[0].onClick(chooser[0].getDialog(), 1);   // "Gallery"
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(modal).getNextStartedActivityForResult();
        assertNotNull("the gallery was asked for a picture", gallery);

        File picture = new File(app.application.getCacheDir(), "knee.jpg");
        try (OutputStream out = Files.newOutputStream(picture.toPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The bytes are read after the stream has closed, and they are the reference for the
        // server and viewer comparisons.
        byte[] bytes = Files.readAllBytes(picture.toPath());
        shadowOf(modal).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        SignInTest.waitFor(() -> edit.mDraft != null && edit.mDraft.mUploadLocalFilePath != null);
        // The name the edit screen gave the attachment is kept, so the server's upload_file_name
        // can be compared with it.
        String fileName = edit.mDraft.mUploadFileName;
        assertNotNull("the picture is attached to the new file", fileName);
        edit.mEditView.setText("Knee X-ray");
        // Saving also requests the sync that runRequestedSync runs next.
        edit.getComponentAppBar().getMenuCache().get(com.evvinex.caredroid.careapp.ui.components.R.id.component_app_toolbar_menu_save).performClick();

        // The save asks for the files sync (content type 6); Android runs it.
        app.runRequestedSync(6);

        // Reads back what the stub server stored under the user's id in the uploads collection.
        List<JsonObject> onServer = server.records(app.me.getId(), "uploads");
        assertEquals("one file on the server", 1, onServer.size());
        JsonObject file = onServer.get(0);
        assertEquals("Knee X-ray", file.get("body").getAsString());
        assertEquals(fileName, file.get("upload_file_name").getAsString());
        assertEquals("image/jpeg", file.get("upload_file_type").getAsString());
        // Downloads from the url the server recorded, so the comparison covers what is actually
        // served.
        assertArrayEquals("the server holds the picture's bytes", bytes, fetch(file.get("url").getAsString()));

        // The phone's row is now the server's file; the picked original is let go.
        Upload row = Content.get().getBaseDao(Upload.class).queryBuilder().where().eq("body", "Knee X-ray").queryForFirst();
        // After the sync the phone's row carries the server's id.
        assertEquals(file.get("id").getAsString(), row.getId());
        // A null path means the row no longer refers to the cache copy.
        assertNull(row.mUploadLocalFilePath);

        // Its row in the files list opens it: the file is fetched from the server and handed to the phone's viewer.
        UploadsFragment list = HomeApp.screen(app.open(ModuleUri.performActionView().forPerson(app.me.getLocalId()).on("files").build()), UploadsFragment.class);
        // Waits until the adapter holds exactly the one synced row.
        SignInTest.waitFor(() -> list.mUploadsAdapter.getCount() == 1);
        // ListView positions count the header views, so the adapter's first row sits at position
        // getHeaderViewsCount().
        list.mUploadsList.performItemClick(list.mUploadsAdapter.getView(0, null, list.mUploadsList), list.mUploadsList.getHeaderViewsCount(), 0);
        Intent[] viewer = new Intent[1];
        // Each read removes a started intent, so any non-view intent is skipped and polling goes
        // on until a VIEW intent appears or the time runs out.
        assertTrue("a viewer is asked to show the file", SignInTest.waitFor(() ->
                (viewer[0] = shadowOf(app.application).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(viewer[0].getAction())));
        assertEquals("image/jpeg", viewer[0].getType());
        // The data URI is opened through the app's own content resolver, so it must resolve there
        // to the downloaded file.
        assertArrayEquals("the viewer reads the picture", bytes, app.application.getContentResolver().openInputStream(viewer[0].getData()).readAllBytes());
    }

    private static byte[] fetch(String url) throws Exception {
        // The connection opens on the stub server's local port.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // transferTo copies the stream to its end, so the whole body is returned.
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
