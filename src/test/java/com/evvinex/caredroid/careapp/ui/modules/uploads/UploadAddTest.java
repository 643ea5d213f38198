/*
 * Drives the add-a-file flow from end to end under Robolectric. signInAs first writes the session,
 * the account and the rows a person page needs. The test then builds the shell, asks it for the
 * files add URI and follows the modal it opens, where the edit screen shows the camera-or-gallery
 * chooser by itself. It picks the gallery, answers the recorded get-content request with a small
 * JPEG written to the cache directory, types a description and saves, then polls the database
 * until a non-draft upload with that body exists. Time only moves inside waitFor, which idles the
 * main looper in 50 ms steps so the work the screens post gets to run.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.DialogImagePickerFragment;
import org.robolectric.shadows.ShadowActivity;
import java.io.File;
import java.io.FileOutputStream;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding a file: the files edit screen opens the picture picker, the picture chosen in the gallery is attached, and the saved file is stored for the person. */
@RunWith(RobolectricTestRunner.class)
public class UploadAddTest {

    @Test
    public void aPicturePickedFromTheGalleryIsSavedAsThePersonsFile() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The shadow application reports these permissions as held to any check the screens make,
        // because they are granted before the shell is built.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        // Runs before the activity is built, so the session and rows already exist when setup()
        // takes the shell through its start-up callbacks.
        Person ann = signInAs(application, "person-ann", "Ann");
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        // waitFor returns null once its 5 s run out, so this assert turns a timeout into a failure
        // carrying the message.
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));

        // The files list's add button asks the shell for this URI; the new file's edit screen opens the picker by itself.
        FragmentActivity modal = ask(application, shell, ModuleUri.performActionAdd().forPerson(ann.getLocalId()).on("files").build());
        // find also walks the child fragment managers, so the edit fragment is found however
        // deeply the modal nests it.
        UploadEditFragment edit = waitFor(() -> find(modal.getSupportFragmentManager(), UploadEditFragment.class));
        assertNotNull("the file edit screen opened", edit);
        // The chooser is a dialog fragment added straight to the modal's own manager under its
        // TAG, so a plain tag lookup finds it.
        DialogImagePickerFragment chooser = waitFor(() -> (DialogImagePickerFragment) modal.getSupportFragmentManager().findFragmentByTag(DialogImagePickerFragment.TAG));
        assertNotNull("the camera-or-gallery chooser showed", chooser);

        // "Gallery" (the chooser's second item) starts the system's content picker for an image.
        chooser.onClick(chooser.getDialog(), 1);
        // Lets the work posted by the click run, so the started request is recorded before it is
        // read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the request also removes it from the shadow's record, and its intent is what
        // receiveResult needs below to route the answer back.
        ShadowActivity.IntentForResult gallery = shadowOf(modal).getNextStartedActivityForResult();
        assertNotNull("the gallery was asked for a picture", gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());

        // The gallery answers with the chosen picture.
        File picture = new File(application.getCacheDir(), "knee.jpg");
        // try-with-resources closes the stream, so the whole JPEG is on disk before the picker
        // result points at it.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 by 48 bitmap compressed at quality 90 gives a real JPEG file, the type the
            // saved row is expected to report at the end.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The shadow matches this result to the earlier request by its intent and delivers the
        // file URI as the picked content, with RESULT_OK.
        shadowOf(modal).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The lambda yields the draft only once it carries a local path, so polling goes on until
        // the picked file is attached.
        assertNotNull("the picture is attached to the new file", waitFor(() ->
                edit.mDraft != null && edit.mDraft.mUploadLocalFilePath != null ? edit.mDraft : null));
        assertEquals(View.VISIBLE, edit.mPhotoRoot.getVisibility());

        // This text becomes the row's body, and the query below finds the saved row by this exact
        // string.
        edit.mEditView.setText("Knee X-ray");
        // Clicks the save item that the app bar keeps in its menu cache, as a tap on the toolbar
        // would.
        edit.getComponentAppBar().getMenuCache().get(com.evvinex.caredroid.careapp.ui.components.R.id.component_app_toolbar_menu_save).performClick();

        // A row still marked as draft yields null, so waiting goes on until the save has finished.
        // The SQLException is wrapped because a Supplier cannot throw checked exceptions.
        Upload saved = waitFor(() -> {
            try {
                List<Upload> rows = Content.get().getBaseDao(Upload.class).queryForEq("body", "Knee X-ray");
                return rows.isEmpty() || rows.get(0).mIsDraft ? null : rows.get(0);
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull("the file reached the database", saved);
        // The row must belong to Ann by both her local id and her server id, and it must point at
        // the cache file itself.
        assertEquals(ann.getLocalId(), saved.getPersonLocalId());
        assertEquals("person-ann", saved.mPersonId);
        assertEquals(picture.getAbsolutePath(), saved.mUploadLocalFilePath);
        assertEquals("image/jpeg", saved.mUploadFileType);
        // The modal finishing after the save shows that the edit screen closed itself.
        assertNotNull("the edit screen closed", waitFor(() -> modal.isFinishing() ? modal : null));
    }

    /** The session and the person's rows (with the settings and dossier a person page needs), as the app's sign-in and first sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        // The session is built from personId alone; the credential strings are fixed placeholders.
        Session session = new Session(personId + "@example.com", personId, "customer-1", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        // The session is set both on the in-process controller and, below, as serialized user data
        // on an account of the app's account type.
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        // The person row is created first, because every later row is keyed by its local id.
        Person person = new Person(personId, true);
        Content.get().getBaseDao(Person.class).create(person);
        // The self contact carries the display name and is flagged as the contact that stands for
        // this person.
        Contact self = new Contact(person.getLocalId());
        self.mName = name;
        self.mContactForPersonId = personId;
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(person.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(person.getLocalId()));
        return person;
    }

    /** Asks the shell for a module URI (as a module's button does) and follows the activity it opens, if any. */
    static FragmentActivity ask(Application application, MainShellActivity shell, android.net.Uri uri) throws Exception {
        // Idling after the call runs the work the shell posts, so any activity it starts is
        // recorded before being looked for.
        shell.onModuleActionAsked(uri);
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = shell;
        // Robolectric only records a started activity, so the test builds and sets one up from
        // that intent. With no intent, the shell hosted the module itself.
        Intent next = shadowOf(application).getNextStartedActivity();
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        // Throws ClassCastException if the opened activity is not a FragmentActivity.
        return (FragmentActivity) activity;
    }

    /** Runs the main looper and the app's background work until the value is there (5 s at most). */
    static <T> T waitFor(Supplier<T> value) throws Exception {
        // The deadline is wall-clock time, 5,000 ms from the first call.
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            // Each pass advances the looper clock by 50 ms and runs whatever falls due. The 20 ms
            // sleep gives real background threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            // The value is checked before the deadline, so a value that shows up on the last pass
            // still wins; after the deadline the result, null, is returned as is.
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first: a fragment is tested before its children, and the first match wins. Returns
     * null if no fragment in the tree matches.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
