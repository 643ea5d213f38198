/*
 * Shared stateless ListProcessor mapper that turns each tracker into its type string, read
 * straight from the tracker's type field.
 */
package app.ui.tracking.mappers;

import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.utils.ListProcessor;

public final class TrackerTypeMapper implements ListProcessor.ListMapper<Tracker, String> {
    public static final TrackerTypeMapper instance = new TrackerTypeMapper();

    private TrackerTypeMapper() {
    }

    @Override
    public final String map(Tracker tracker) {
        return tracker.mType;
    }
}
