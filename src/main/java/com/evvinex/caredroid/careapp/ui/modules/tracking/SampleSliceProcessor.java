/*
 * Binds measurements onto each slice of samples handed over by a list processor. Deleted
 * measurements are included only when the flag set at construction asks for them.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.utils.ListProcessor;

import java.sql.SQLException;
import java.util.List;

public final class SampleSliceProcessor implements ListProcessor.ListSliceProcessor<Sample> {

    public final boolean includeDeleted;

    public SampleSliceProcessor(final boolean includeDeleted) {
        this.includeDeleted = includeDeleted;
    }

    @Override
    public void process(final List<Sample> list) {
        try {
            ViewGroupUtilsApi14.bindMeasurementsSafe(list, includeDeleted);
        } catch (final SQLException e) {
            // SQLException is checked and process cannot declare it, so it is wrapped unchecked
            // and reaches the caller.
            throw new RuntimeException(e);
        }
    }
}
