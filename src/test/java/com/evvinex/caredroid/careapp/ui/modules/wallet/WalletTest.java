/*
 * Tests that seed a signed-in person with the rows a person page reads, build the main shell and
 * walk through the wallet's screens. Each step asks the shell for a module URI and follows
 * whichever activity that step starts. Cards are stored through the app's content editor and read
 * back through the IdCard DAO. waitFor returns a value rather than a boolean: it advances the main
 * looper and returns the supplier's first non-null result, or, once 5 s have passed, its last
 * result even if that is null, so callers assert non-null. Photos are checked by drawing a view
 * into a bitmap and sampling its middle pixel, which needs native graphics mode.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.support.v4.media.MediaDescriptionCompatApi21;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.CardData;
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
import org.robolectric.annotation.GraphicsMode;

/** The wallet of ID cards: a card stored as the card scanner stores it shows in the person's wallet with its photo, opens in the card viewer, its description is edited there and its photo opens in the photo viewer; the add button starts the card scanner. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the photos' pixels are read
    public void aScannedPhotoIdIsListedShownAndDescribed() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann");
        // The card scanner stores a scanned card like this; a health card belongs to insurance, not to the wallet.
        IdCard photoId = storeScannedCard(ann, IdCard.CARD_LABEL_PHOTO_ID);
        // A card with the health label is stored too, so the count of 1 below shows that the
        // wallet filters cards by label.
        storeScannedCard(ann, IdCard.CARD_LABEL_HEALTH);
        // Its front photo (all red), as a sync brings it from the server.
        java.io.File front = new java.io.File(application.getCacheDir(), "front.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(front)) {
            // An 8×8 red JPEG. JPEG compression can shift colours slightly, which is why isRed
            // tests ranges rather than one exact colour.
            Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The card points at the local file through a file URI, and the DAO update stores that URI
        // before the shell is built.
        photoId.mFrontPhotoUrl = android.net.Uri.fromFile(front).toString();
        Content.get().getBaseDao(IdCard.class).update(photoId);
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        // waitFor hands back the live data's value; a null after the timeout fails here.
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));

        FragmentActivity listed = ask(application, shell, ModuleUri.performActionView().forPerson(ann.getLocalId()).on("wallet").build());
        WalletFragment wallet = waitFor(() -> {
            WalletFragment f = find(listed.getSupportFragmentManager(), WalletFragment.class);
            // Returns the fragment only once its adapter holds at least one card, so polling
            // continues while the list is still empty.
            return f != null && f.mWalletAdapter != null && f.mWalletAdapter.getCount() > 0 ? f : null;
        });
        assertNotNull("the wallet lists a card", wallet);
        assertEquals("only the photo ID is in the wallet", 1, wallet.mWalletAdapter.getCount());
        // getView with a null convertView builds a fresh row for position 0, so its label can be
        // read without depending on what the list has drawn.
        View row = wallet.mWalletAdapter.getView(0, null, wallet.mWalletCardsList);
        assertEquals("Photo ID", ((TextView) row.findViewById(R.id.list_item_wallet_card_label)).getText().toString());
        // findViewById on the list returns the first drawn row's image. That image is polled until
        // it is red, because the photo loads asynchronously.
        View thumbnail = wallet.mWalletCardsList.findViewById(R.id.list_item_wallet_card_image);
        assertNotNull("the listed row shows the card's photo", waitFor(() -> isRed(thumbnail) ? thumbnail : null));

        // Tapping the card (the list's first row is its header) opens the card viewer.
        wallet.mWalletCardsList.performItemClick(row, 1, 1);
        // follow idles the looper, then builds the next started activity if there is one;
        // otherwise it stays on the current activity.
        FragmentActivity shown = follow(application, listed);
        WalletViewerFragment viewer = waitFor(() -> {
            WalletViewerFragment f = find(shown.getSupportFragmentManager(), WalletViewerFragment.class);
            return f != null && f.mCard != null ? f : null;
        });
        assertNotNull("the card viewer loaded the card", viewer);
        assertEquals(photoId.getLocalId(), viewer.mCard.getLocalId());
        assertEquals(View.VISIBLE, viewer.mAddDescription.getVisibility());

        // "Add a description" opens the card's edit screen; the typed description is saved on the card.
        viewer.mAddDescription.performClick();
        FragmentActivity editing = follow(application, shown);
        WalletEditFragment edit = waitFor(() -> {
            WalletEditFragment f = find(editing.getSupportFragmentManager(), WalletEditFragment.class);
            return f != null && f.mDraft != null ? f : null;
        });
        assertNotNull("the card edit screen loaded the card", edit);
        edit.mDescription.setText("Ann's state ID");
        // The save item's id comes from the components module's R class.
        edit.getComponentAppBar().getMenuCache().get(com.evvinex.caredroid.careapp.ui.components.R.id.component_app_toolbar_menu_save).performClick();
        // The card is read again by its local id on every poll. The checked SQLException is
        // rethrown unchecked because Supplier cannot throw it.
        assertNotNull("the description reached the database", waitFor(() -> {
            try {
                IdCard stored = Content.get().getBaseDao(IdCard.class).queryForId(photoId.getLocalId());
                return "Ann's state ID".equals(stored.mDescription) ? stored : null;
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }));

        // Tapping the card's front photo opens it full screen in the photo viewer.
        viewer.getView().findViewById(R.id.module_wallet_card_front_root).performClick();
        FragmentActivity photo = follow(application, shown);
        assertTrue("the photo viewer opened", photo instanceof com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity);
        // A title of "1 of 1" shows that the viewer received exactly one photo.
        assertEquals("1 of 1", ((androidx.appcompat.widget.Toolbar) photo.findViewById(R.id.photo_view_toolbar)).getTitle().toString());
        assertNotNull("the photo viewer shows the photo", waitFor(() -> isRed(photo.getWindow().getDecorView()) ? photo : null));
    }

    @Test
    public void thePhotoViewerOpenedWithoutParametersClosesAtOnce() {
        Application application = RuntimeEnvironment.getApplication();
        // The URI is built for everyone, and null is passed for the two remaining parameters; the
        // viewer is expected to finish during setup.
        Intent open = com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity.Companion.createOpenPhotoViewIntent(
                application, ModuleUri.performActionPhotoView("front.jpg", true).forEveryone().build(), null, null);
        assertTrue("the photo viewer closed", Robolectric.buildActivity(com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity.class, open).setup().get().isFinishing());
    }

    /** Whether the view, drawn as on the screen, is red in its middle. */
    static boolean isRed(View view) {
        // A view that is not yet laid out has zero size, and a bitmap cannot be created with zero
        // width or height, so the method returns false to keep polling.
        if (view.getWidth() == 0 || view.getHeight() == 0) return false;
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int pixel = drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // Allows for JPEG drift. For example, pure red (255, 0, 0) passes, while white (255, 255,
        // 255) fails on green.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void theAddButtonStartsTheCardScannerForAPhotoId() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Camera permission is granted before the tap, and the test then expects the next started
        // activity to be the card scanner.
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA);
        Person ann = signInAs(application, "person-ann", "Ann");
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));
        FragmentActivity listed = ask(application, shell, ModuleUri.performActionView().forPerson(ann.getLocalId()).on("wallet").build());
        WalletFragment wallet = waitFor(() -> {
            WalletFragment f = find(listed.getSupportFragmentManager(), WalletFragment.class);
            return f != null && f.getView() != null ? f : null;
        });
        assertNotNull("the wallet opened", wallet);

        wallet.mQuickReturnLayout.findQuickReturnBottomView(R.id.wallet_cards_sticky_view_action_add).performClick();
        // Running the posted tasks lets the started activity be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent scanner = shadowOf(application).getNextStartedActivity();
        assertNotNull("a screen was started to scan the card", scanner);
        assertEquals("com.evvinex.caredroid.careapp.ui.activity.CardCaptureActivity", scanner.getComponent().getClassName());
        android.net.Uri asked = null;
        // The extra's key is not relied on: every extra is scanned for a value whose text starts
        // with the app's URI scheme, and the last match wins.
        for (String key : scanner.getExtras().keySet()) {
            Object value = scanner.getExtras().get(key);
            if (value != null && value.toString().startsWith("caredroid://")) asked = android.net.Uri.parse(value.toString());
        }
        assertNotNull("the scanner got the module URI", asked);
        // Expects the scanner's URI to target the person's wallet path with a "scan" action in its
        // query.
        assertEquals("/people/" + ann.getLocalId() + "/wallet", asked.getPath());
        assertEquals("scan", asked.getQueryParameter("action"));
    }

    /** As CardScanFragment stores a card once its photos are taken (through the app's content editor). */
    static IdCard storeScannedCard(Person person, String label) throws Exception {
        IdCard card = IdCard.create();
        card.mPersonLocalId = person.getLocalId();
        card.mLabel = label;
        // The client session id is unique per label, for example "scan-" followed by the label.
        card.mClientSessionId = "scan-" + label;
        card.mCreatedTimeStamp = System.currentTimeMillis();
        card.mCreatedAt = "2024-05-01T10:00:00.000Z";
        card.mCardData = CardData.createNormalizedCardData(null);
        card.setIsNew(true);
        // The card is then found by its label, so each label used in a test must be unique or the
        // first matching row is returned.
        Content.get().edit().store(1, IdCard.class, card);
        return waitFor(() -> {
            try {
                List<IdCard> rows = Content.get().getBaseDao(IdCard.class).queryForEq(IdCard.LABEL, label);
                return rows.isEmpty() ? null : rows.get(0);
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Follows the activity a module action started, if any. */
    static FragmentActivity follow(Application application, FragmentActivity current) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(application).getNextStartedActivity();
        // Returns the current activity when nothing was started, so callers can keep using the
        // same screen.
        if (next == null) return current;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The cast fails for any started activity that is not a FragmentActivity.
        return (FragmentActivity) Robolectric.buildActivity(type, next).setup().get();
    }

    /** The session and the person's rows (with the settings and dossier a person page needs), as the app's sign-in and first sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        Session session = new Session(personId + "@example.com", personId, "customer-1", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        Person person = new Person(personId, true);
        Content.get().getBaseDao(Person.class).create(person);
        Contact self = new Contact(person.getLocalId());
        self.mName = name;
        self.mContactForPersonId = personId;
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        // Unlike the profile test, Settings and CareGiverSettings rows are stored as well.
        Content.get().getBaseDao(Settings.class).create(Settings.create(person.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(person.getLocalId()));
        return person;
    }

    /** Asks the shell for a module URI (as a module's button does) and follows the activity it opens, if any. */
    static FragmentActivity ask(Application application, MainShellActivity shell, android.net.Uri uri) throws Exception {
        shell.onModuleActionAsked(uri);
        shadowOf(Looper.getMainLooper()).idle();
        // Starts from the shell, which is returned as is when the action opened nothing new.
        Activity activity = shell;
        Intent next = shadowOf(application).getNextStartedActivity();
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        return (FragmentActivity) activity;
    }

    /** Runs the main looper and the app's background work until the value is there (5 s at most). */
    static <T> T waitFor(Supplier<T> value) throws Exception {
        // The supplier is called once more after the deadline has passed, so its final value is
        // returned even when that value is null.
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    /**
     * Searches depth first through the child fragment managers and returns the first fragment of
     * the type, or null when none exists.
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
