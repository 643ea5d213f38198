package com.evvinex.caredroid.careapp.ui.modules.tracking.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.TrackerSettings;
import com.evvinex.caredroid.careapp.model.TrackerTarget;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingApp;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.WeightMeasurementFragment;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Setting a target: Ann opens Grandma's weight target screen from the main shell, picks metric
 * units, types 68 and taps save; Grandma's weight tracker settings are stored with that target and
 * the sync sends them to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTargetTest {

    private TrackingApp app;

    @Before
    public void signedInWithAPerson() throws Exception {
        app = TrackingApp.signedUpCaringForGrandma();
    }

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void aWeightTargetSavedIsStoredInTheTrackerSettings() throws Exception {
        app.startShell();
        TrackerTargetEditFragment target = app.open(ModuleUri.performActionEdit()
                .forPerson(app.person.getLocalId()).on("tracking_target").withId("bodyMass").build(), TrackerTargetEditFragment.class);
        WeightMeasurementFragment[] weight = new WeightMeasurementFragment[1];
        TrackingApp.waitFor(() -> (weight[0] = TrackingApp.find(target.getChildFragmentManager(), WeightMeasurementFragment.class)) != null
                && weight[0].mValue != null);
        weight[0].onItemClick(null, null, 1, 1); // "Metric" in the unit spinner
        weight[0].mValue.getEditText().setText("68");
        target.delegate.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();

        List<TrackerSettings> stored = new java.util.ArrayList<>();
        TrackingApp.waitFor(() -> {
            try {
                stored.clear();
                stored.addAll(Content.get().getBaseDao(TrackerSettings.class).queryForEq("type", "bodyMass"));
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
            return !stored.isEmpty();
        });
        assertEquals(1, stored.size());
        assertEquals(app.person.getLocalId(), stored.get(0).getPersonLocalId());
        TrackerTarget bodyMass = stored.get(0).getTarget("bodyMass");
        assertNotNull("a weight target is stored: " + stored.get(0).getTargets(), bodyMass);
        assertEquals(68f, bodyMass.getValue(), 0.001f);

        // The sync the screen asks for (Android runs the app's sync adapter) sends it to the server.
        app.runTheAppsSyncAdapter();
        List<JsonObject> sent = app.server.records(app.person.getId(), "tracker_settings");
        assertEquals("the server has the settings: " + sent, 1, sent.size());
        assertTrue("the server has the target: " + sent.get(0), sent.get(0).toString().contains("68"));
    }
}
