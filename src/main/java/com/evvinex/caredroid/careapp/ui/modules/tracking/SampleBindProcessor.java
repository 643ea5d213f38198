/*
 * Runs after a loader query and binds measurements onto the raw samples in place, so callers see
 * the result through the same list rather than through a return value.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import androidx.annotation.Nullable;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Sample;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Attaches non-deleted measurements to loaded samples after a query; it always returns null.
 */
public final class SampleBindProcessor implements LoaderResult.PostLoaderProcessor<List<Sample>> {
    @SuppressWarnings("unchecked")
    @Override
    public Object postQueryProcessor(@Nullable final LoaderResult<List<Sample>> rawData) {
        // A null result or null raw list skips binding.
        final List<Sample> raw = (rawData == null) ? null : rawData.mRaw;
        if(raw != null) {
            try {
                // A single sample goes through the safe variant; larger lists, and empty ones, use
                // the plain bind.
                if(raw.size() == 1)
                    ViewGroupUtilsApi14.bindMeasurementsSafe(Collections.singletonList(raw.get(0)), false);
                else
                    ViewGroupUtilsApi14.bindMeasurements(raw, false);
            } catch (final SQLException e) {
                // Wrapping the checked SQLException lets it escape postQueryProcessor and aborts
                // the load.
                throw new RuntimeException(e);
            }
        }
        return null;
    }
}
