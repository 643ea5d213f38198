package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import static org.junit.Assert.assertEquals;


import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerViewerHostFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingApp;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Viewing a tracker's samples: with two weights stored for Ann, the weight viewer opened from the
 * main shell draws both in its chart, oldest first.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerViewerTest {

    private static final float POUNDS_PER_KILOGRAM = 2.2046226f;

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
    public void theWeightViewerDrawsThePersonsWeightsInItsChart() throws Exception {
        DateTime now = DateTime.now(DateTimeZone.UTC);
        app.storeSample("bodyMass", "bodyMass", "70", now.minusDays(2).toString());
        app.storeSample("bodyMass", "bodyMass", "72.5", now.minusHours(1).toString());
        app.startShell();

        // The viewer link the app gives a tracker (as the dashboard's recent trackers card opens it).
        TrackerViewerHostFragment viewer = app.open(ModuleUri.performActionViewer()
                .forPerson(app.person.getLocalId()).on("tracking").withId("bodyMass").build(), TrackerViewerHostFragment.class);
        RecyclerView list = viewer.requireView().findViewById(R.id.module_tracking_viewer_list);
        LineChart[] chart = new LineChart[1];
        TrackingApp.waitFor(() -> {
            chart[0] = list.findViewById(R.id.module_tracking_viewer_graph);
            TrackingApp.layOut(list);
            return chart[0] != null && chart[0].getData() != null && chart[0].getData().getEntryCount() == 2;
        });

        List<Float> drawn = new ArrayList<>();
        for (Entry entry : chart[0].getData().getDataSets().get(0).getValues()) {
            drawn.add(entry.getY());
        }
        // Stored in kilograms, drawn in pounds, the app's default unit.
        assertEquals(2, drawn.size());
        assertEquals(70 * POUNDS_PER_KILOGRAM, drawn.get(0), 0.01f);
        assertEquals(72.5f * POUNDS_PER_KILOGRAM, drawn.get(1), 0.01f);
    }
}
