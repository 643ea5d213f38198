/*
 * Persists a batch of samples from an add or edit, then reports which tracker types were saved.
 * For each new sample with the same type as an old sample, the new one takes the old local id, and
 * its measurements are reconciled with the old ones for each data type of the tracker. Otherwise
 * it is stored as a fresh sample. Each sample is written before its measurements so they can be
 * linked to its local id, and one analytics event is logged per sample. After the loop, one
 * content change notification goes out and the optional callback receives the list of types.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.dao.MeasurementDao;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.utils.RunnableExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SampleSaverTask implements RunnableExt {

    /**
     * Called from run on the thread running the task, only after every sample is written and the
     * change notification has been sent.
     */
    public static interface PostSaveCallback {
        /**
         * @param trackers list of saved sample types
         */
        void onSampleSaveComplete(List<String> trackers);
    }

    @NonNull
    public final Uri      mUri;
    /**
     * The sample being edited, or null when adding; it counts as an edit only for new samples
     * whose type equals its type.
     */
    public final Sample   mOld;
    public final List<Sample> mNew;
    public final PostSaveCallback mCallback;

    public SampleSaverTask(@NonNull Uri uri, Sample old, List<Sample> samples, PostSaveCallback callback) {
        mUri = uri;
        mOld = old;
        mNew = samples;
        mCallback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        final Content content = Content.get();
        final SampleDao sampleDao = (SampleDao)content.getSyncableDao(Sample.class, false);
        final MeasurementDao measurementDao = (MeasurementDao)content.getBaseDao(Measurement.class);

        final List<String> triggeredTrackers = new ArrayList<>();
        for(final Sample sample : mNew) {
            // Type match decides edit versus add. With old type "weight" and new "weight" the
            // sample is updated; with old "weight" and new "bp" the new sample is added and the
            // old one is left as it is.
            boolean oldSampleMatch = (mOld != null) && TextUtils.equals(mOld.getType(), sample.getType());
            String eventType ;
            if(oldSampleMatch) {
                // UPDATE
                sample.setLocalId(mOld.getLocalId()); // forced to old local id
                eventType = "Item edited";

                // For an old sample that is still new and has no server id, its stored
                // measurements are deleted and its in-memory list is emptied. The loop below then
                // finds no old measurements and marks every current one as new.
                if(mOld.isNew() && TextUtils.isEmpty(mOld.getId())) {
                    // sample never synced: drop its measurements
                    Content.get().getBaseDao(Measurement.class).delete(mOld.getMeasurements());
                    //noinspection unchecked
                    mOld.setMeasurements(Collections.<Measurement>emptyList());
                }

                // rebuild the measurement set against the old sample
                final Tracker localTracker = ViewGroupUtilsApi14.getTracker(sample);
                // Only the tracker's data types are visited; measurements of any other type on
                // either sample are left untouched.
                for(final DataType dataType : localTracker.getDataTypes()) {
                    final String type = dataType.getType();
                    final Measurement oldMeasurement = mOld.getMeasurement(type);
                    final Measurement newMeasurement = sample.getMeasurement(type);
                    if(oldMeasurement != null && newMeasurement != null) {
                        newMeasurement.setLocalId(oldMeasurement.getLocalId()); // forced to old local id
                    }

                    // There are four cases. If it had one and still has one, the row is kept and
                    // marked dirty only when the value text differs. If it had one but no longer
                    // does, the old one is kept and flagged deleted. If it had none but has one
                    // now, that one is flagged new. If it has neither, nothing happens.
                    if(oldMeasurement != null) {
                        if(newMeasurement != null) { // did have, still have
                            // old measurement still exists, unmark as deleted
                            newMeasurement.setIsNew(false);
                            newMeasurement.setIsDeleted(false);
                            // mark dirty only when the value changed
                            final boolean dirtyRequired = !TextUtils.equals(oldMeasurement.getValue(), newMeasurement.getValue());
                            if(dirtyRequired) newMeasurement.setIsDirty(true);
                        }
                        else { // did have, not any more: keep it, marked as deleted
                            // The removed measurement is re-attached to the new sample with the
                            // deleted flag, so it is still written below rather than dropped.
                            sample.addMeasurement(oldMeasurement);
                            oldMeasurement.setIsNew(false);
                            oldMeasurement.setIsDirty(false);
                            oldMeasurement.setIsDeleted(true); // this has been deleted
                        }
                    }
                    else { // did not have before
                        if(newMeasurement != null) { // did not have, has now
                            // old measurement has not already been in db
                            newMeasurement.setIsNew(true);
                        }
                    }
                }
            }
            else {
                // ADD
                eventType = "Item added";
            }

            // The sample is saved first, so its local id is set before each measurement copies it
            // as its parent id.
            sampleDao.createOrUpdate(sample);

            for (final Measurement measurement : sample.getMeasurements()) {
                measurement.setParentLocalId(sample.getLocalId()); // link measurement to its saved sample
                measurementDao.createOrUpdate(measurement);
            }

            final String type = sample.getType();
            // One entry is added per sample, so two samples of the same type put that type in the
            // list twice.
            triggeredTrackers.add(type);

            final JSONObject properties = new JSONObject();
            final Tracker tracker = TrackingRegistry.getInstance().getTracker(type);
            Analytics.getInstance().put(properties, "Tracker code", tracker.mAnalyticsCode);
            Analytics.getInstance().put(properties, "Source", ModuleUri.getSource(mUri));
            Analytics.getInstance().trackModuleEvent(eventType, "Tracking", properties);

            // Analytics mark a new tracker when we're creating it
            if(!oldSampleMatch) {
                // The new-tracker event fires only for adds, never for edits.
                Analytics.getInstance().trackNewTracker(tracker.mAnalyticsCode);
            }
        }

        // notify changes
        content.getSyncableDao(Sample.class, true).notifyContentChanges();

        final PostSaveCallback postSaveCallback = mCallback;
        if(postSaveCallback != null) {
            postSaveCallback.onSampleSaveComplete(triggeredTrackers);
        }
    }
}
