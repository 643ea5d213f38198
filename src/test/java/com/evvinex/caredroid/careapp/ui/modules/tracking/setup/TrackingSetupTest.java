/*
 * Hides the weight tracker in the tracking module's local settings before the shell starts. It
 * then drives the tracker list and its setup screen to show the tracker again, and reads the same
 * settings object back after OK. The card list is polled through TrackingApp.cardHeadlines because
 * cards bind asynchronously. checkBoxFor walks the setup ListView one row at a time, because only
 * rows that are laid out exist as child views.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.setup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingApp;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.walmart.caredroid.R;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Setting up trackers: with the weight tracker hidden for Ann, the user opens her tracker list from
 * the main shell, taps its add button for tracker setup, ticks weight and taps OK; the setting is saved and Ann's tracker list shows a
 * weight card again.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingSetupTest {

    private TrackingApp app;

    @Before
    public void signedInWithAPerson() throws Exception {
        app = new TrackingApp();
    }

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void aTrackerTickedInSetupIsSavedAndShownInTheTrackerList() throws Exception {
        long ann = app.person.getLocalId();
        // The cast holds only if the tracking module's settings are TrackingLocalSettings. Hidden
        // trackers are keyed by the person's local id.
        TrackingLocalSettings settings = (TrackingLocalSettings) ModulesProvider.getInstance().get("tracking").getModuleSettings();
        settings.setHiddenModules(Collections.singleton("bodyMass"), ann);
        // Takes the display name from the registry's resource id, so headline checks match
        // whatever text the resources give.
        String weight = app.application.getString(TrackingRegistry.getInstance().getTracker("bodyMass").mNameResId);
        app.startShell();

        TrackingFragment list = app.open(ModuleUri.performActionView().forPerson(ann).on("tracking").build(), TrackingFragment.class);
        RecyclerView cards = list.requireView().findViewById(R.id.module_tracking_recyclerview);
        // Waits for at least one card before asserting that weight is missing. Otherwise a list
        // still loading, and so empty, would pass trivially.
        TrackingApp.waitFor(() -> !TrackingApp.cardHeadlines(cards).isEmpty());
        assertFalse("weight is hidden at first", TrackingApp.cardHeadlines(cards).contains(weight));

        // The list's add button opens tracker setup.
        TrackingSetupFragment setup = app.open(() -> list.requireView().findViewById(R.id.module_tracking_fab).performClick(), TrackingSetupFragment.class);
        CheckBox weightBox = checkBoxFor(setup.mTrackersList, weight);
        assertNotNull("setup lists weight", weightBox);
        assertFalse("setup shows weight unticked", weightBox.isChecked());
        weightBox.performClick();
        setup.requireView().findViewById(R.id.module_tracking_setup_button_ok).performClick();
        // Drains pending main-thread work so the OK handler's save has run before the setting is
        // read back.
        TrackingApp.idle();

        assertFalse("weight is no longer hidden", settings.isHidden("bodyMass", ann));
        // The list refreshes asynchronously after setup closes, so the test polls instead of
        // asserting at once.
        TrackingApp.waitFor(() -> TrackingApp.cardHeadlines(cards).contains(weight));
        List<String> headlines = TrackingApp.cardHeadlines(cards);
        assertTrue("the list shows " + headlines, headlines.contains(weight));
    }

    /** The row's checkbox with this tracker name, as the list lays its rows out. */
    private static CheckBox checkBoxFor(ListView trackers, String name) {
        // Only visible rows have child views. setSelection followed by a layout pass brings each
        // position into view in turn, and rows without the toggle are skipped. It returns null
        // rather than failing when no row matches, so the caller's assertNotNull reports the
        // message.
        for (int first = 0; first < trackers.getCount(); first++) {
            trackers.setSelection(first);
            TrackingApp.layOut(trackers);
            for (int i = 0; i < trackers.getChildCount(); i++) {
                CheckBox box = trackers.getChildAt(i).findViewById(R.id.module_tracking_hide_show_toggle);
                if (box != null && name.contentEquals(box.getText())) {
                    return box;
                }
            }
        }
        return null;
    }
}
