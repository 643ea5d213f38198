package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.content.provider.CareAppProvider;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.walmart.caredroid.R;

import java.util.Arrays;

/**
 * Provides centralized access to the calendar events repository in terms of
 * projection, query, etc.
 */
public class CalendarEventsQuery {

    /**
     * Tag used for logging messages
     */
    public static final String TAG = CalendarEventsQuery.class.getSimpleName();

    // ------------------------------------
    // Static Fields
    // ------------------------------------

    /**
     * Single lock used to synchronize setting/unsetting of the unique class instance.
     */
    public static final Object sLock = new Object();

    /**
     * The unique instance of the class
     */
    public static CalendarEventsQuery sCalendarQuery;

    /**
     * Projection used to retrieve the calendar events items
     */
    public static final String[] PROJECTION = {
            "_id",
            "id",
            "author_id",
            "beloved_id",
            "person_local_id",
            "description",
            "created_at",
            "updated_at",
            "start_time",
            "end_time",
            "start_millis",
            "end_millis",
            "start_day",
            "end_day",
            "assignment_required",
            "is_customized_recurring_event",
            "last_ends_at",
            "location",
            "original_starts_at",
            "recurrent_event_action",
            "rrule",
            "recurring_event_id",
            "responsible_people",
            "title",
            "type",
            "reminder1",
            "reminder2",
            "is_new",
            "is_dirty",
            "is_draft",
            "rest_status",
            "rest_processing",
            "color",
            "links",
            "partner",
            "prepopulated_content_tag"
    };

    // ------------------------------------
    // Instance Fields
    // ------------------------------------

    /**
     * Indicate whether or not filters should be applied to the query
     */
    public boolean mFilters = false;

    /**
     * Selection to apply to the query
     */
    public String mSelection;

    /**
     * Selection arguments to apply to the query
     */
    public String[] mSelectionArgs;

    /**
     * Default constructor
     */
    public CalendarEventsQuery() {
    }

    /**
     * Retrieve a singleton instance of the class
     *
     * @return The unique instance of the class
     */
    public static CalendarEventsQuery getInstance() {
        synchronized (sLock) {
            if (sCalendarQuery == null) {
                sCalendarQuery = new CalendarEventsQuery();
            }
            return sCalendarQuery;
        }
    }

    /**
     * Retrieves the CalendarEvent object at the cursor's current position using this
     * class' static projection. The cursor is not advanced. An empty title is replaced
     * by a localized placeholder.
     *
     * @param context Context used to retrieve the default title
     * @param cursor  Cursor from which to extract the CalendarEvent object
     * @return CalendarEvent object for the current cursor position
     */
    public static CalendarEvent restore(Context context, Cursor cursor) {
        // Column indexes below are positions in PROJECTION, so reordering or inserting a
        // projection entry shifts every index read here and must be mirrored in this method.
        final CalendarEvent event = CalendarEvent.create(cursor.getLong(4/*person_local_id*/));

        event.setId(cursor.getString(1/*id*/));
        event.setLocalId(cursor.getLong(0/*_id*/));
        event.setTitle(cursor.getString(23/*title*/));
        event.setDescription(cursor.getString(5/*description*/));
        event.setLocation(cursor.getString(17/*location*/));
        event.setAuthorId(cursor.getString(2/*author_id*/));
        event.setPersonId(cursor.getString(3/*beloved_id*/));
        event.setPersonLocalId(cursor.getLong(4/*person_local_id*/));

        event.setStartMillis(cursor.getLong(10/*start_millis*/));
        event.setEndMillis(cursor.getLong(11/*end_millis*/));

        event.setStartDay(cursor.getInt(12/*start_day*/));
        event.setEndDay(cursor.getInt(13/*end_day*/));
        event.setStartTime(cursor.getInt(8/*start_time*/));
        event.setEndTime(cursor.getInt(9/*end_time*/));

        event.setType(cursor.getString(24/*type*/));
        event.setOriginalStartsAt(cursor.getString(18/*original_starts_at*/));

        event.setLastEndAt(cursor.getString(16/*last_ends_at*/));

        event.setRRule(cursor.getString(20/*rrule*/));
        event.setRecurrentEventAction(cursor.getString(19/*recurrent_event_action*/));
        event.setRecurringEventId(cursor.getString(21/*recurring_event_id*/));
        event.setResponsiblePeople(cursor.getString(22/*responsible_people*/));

        event.setIsCustomizedRecurringEvent(
                ViewGroupUtilsApi14.toBool(cursor.getInt(15/*is_customized_recurring_event*/)));
        event.setIsAssignmentRequired(ViewGroupUtilsApi14.toBool(cursor.getInt(14/*assignment_required*/)));

        event.setCreatedAt(cursor.getString(6/*created_at*/));
        event.setUpdatedAt(cursor.getString(7/*updated_at*/));

        // Reminders are stored as text; an empty or null value becomes a null reminder, while a
        // non-numeric string makes Integer.valueOf throw NumberFormatException.
        String str = cursor.getString(25/*reminder1*/);
        event.setReminder1(!TextUtils.isEmpty(str)
                ? Integer.valueOf(str) : null);
        str = cursor.getString(26/*reminder2*/);
        event.setReminder2(!TextUtils.isEmpty(str)
                ? Integer.valueOf(str) : null);
        // The caregiver settings keep the colour as RGB with no alpha (CareGiverSettings.getAndroidColor).
        final int color = cursor.getInt(32/*color*/);
        event.setColor(color != 0 ? color | 0xFF000000 : 0);

        event.setIsNew(ViewGroupUtilsApi14.toBool(cursor.getInt(27/*is_new*/)));
        event.setIsDirty(ViewGroupUtilsApi14.toBool(cursor.getInt(28/*is_dirty*/)));
        event.setIsDraft(ViewGroupUtilsApi14.toBool(cursor.getInt(29/*is_draft*/)));
        event.setLinks(CalendarEventLinks.deserialize(cursor.getString(33/*links*/)));

        event.setPartner(cursor.getString(34/*partner*/));
        event.setPrepopulatedContentTag(cursor.getString(35/*prepopulated_content_tag*/));

        // Runs after every column is read, so a null or empty stored title is replaced only in the
        // returned object, never in the database.
        if (TextUtils.isEmpty(event.getTitle())) {
            event.setTitle(context.getResources().getString(R.string.module_calendar_agenda_no_title_label));
        }

        return event;
    }

    /**
     * Create the loader that can be used to query a single element
     *
     * @param context Context to use in order to create the cursor loader
     * @param eventID Unique identifier of the item to load
     * @return A loader that will assume the retrieval of the element.
     */
    public Loader<LoaderResult<Cursor>> createLoader(Context context, long eventID) {
        // The same not-deleted and not 'delete_all' clause is passed as the selection, and
        // create() prefixes it twice more, so the final selection holds three copies of the same
        // conditions.
        final Infos infos = Infos.create(ContentUris.withAppendedId(CareAppProvider.CalendarEvents.CONTENT_URI, eventID),
                "calendar_events.is_deleted = 0 AND (recurrent_event_action IS NULL OR recurrent_event_action != 'delete_all')",
                null);
        return new ProviderSessionCursorLoader(context, infos.mUri, infos.mProjection, infos.mSelection,
                infos.mSelectionArgs, infos.mSortOrder);
    }

    /**
     * Create the query info object corresponding to arguments/filters
     *
     * @param personID  Unique identifier of the person to target
     * @param timeStart Lower boundary of the request time interval
     * @param timeEnd   Upper boundary of the request time interval
     * @return Information that should be used to perform a query
     */
    public Infos getQueryInfo(long personID, long timeStart, long timeEnd) {
        // Held on sLock so the filter flag, selection and arguments are read together and cannot
        // be half-updated by a concurrent setFilters or removeFilters.
        synchronized (sLock) {
            // Builds a path of the form persons/{personID}/calendar_events/{timeStart}/{timeEnd};
            // for example person 7 from 1000 to 2000 gives persons/7/calendar_events/1000/2000.
            final Uri uri = CareAppProvider.Persons.CONTENT_URI.buildUpon().appendPath(String.valueOf(personID))
                    .appendPath("calendar_events")
                    .appendPath(String.valueOf(timeStart))
                    .appendPath(String.valueOf(timeEnd)).build();
            // With filters set, the stored selection is passed to create(), so a null selection
            // yields the literal text "null" appended after the final AND.
            return mFilters ? Infos.create(uri, mSelection, mSelectionArgs) : Infos.create(uri,
                    "calendar_events.is_deleted = 0 AND (recurrent_event_action IS NULL OR recurrent_event_action != 'delete_all')", null);
        }
    }


    /**
     * Remove any filters that might have been applied on queries
     */
    public void removeFilters() {
        // Cleared under the same lock as getQueryInfo so a query never sees mFilters false with a
        // stale selection still in place.
        synchronized (sLock) {
            mFilters = false;
            mSelection = null;
            mSelectionArgs = null;
        }
    }

    /**
     * Sets filters to be applied on query
     *
     * @param selection     Selection criterias to apply
     * @param selectionArgs Selection arguments to be applied
     */
    public void setFilters(String selection, String[] selectionArgs) {
        // All three fields change inside one lock so readers see either the old filter or the new
        // one, never a mix.
        synchronized (sLock) {
            mFilters = true;
            mSelection = selection;
            mSelectionArgs = selectionArgs;
        }
    }

    /**
     * Encapsulates queries information used by this class
     */
    public static class Infos {

        /**
         * The URI to be used in order to perform the query
         */
        public Uri mUri;

        /**
         * The projection to be used to perform the query
         */
        public String[] mProjection;

        /**
         * The selection elements to be used to perform the query
         */
        public String mSelection;

        /**
         * The selection arguments to be used to perform the query
         */
        public String[] mSelectionArgs;

        /**
         * The sorting order used to perform the query
         */
        public String mSortOrder;

        /**
         * Constructor
         *
         * @param uri           The URI to be used in order to perform the query
         * @param projection    The projection to be used to perform the query
         * @param selection     The selection elements to be used to perform the query
         * @param selectionArgs The selection arguments to be used to perform the query
         * @param sortOrder     The sorting order used to perform the query
         */
        public Infos(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            mUri = uri;
            mProjection = projection;
            mSelection = selection;
            mSelectionArgs = selectionArgs;
            mSortOrder = sortOrder;
        }

        /**
         * Create query information
         *
         * @param uri        Base query URI
         * @param selection  Selection criteria appended to the default (non deleted) criteria
         * @param selectArgs Selection args to use with selection
         * @return A NEW query information object
         */
        public static Infos create(Uri uri, String selection, String[] selectArgs) {
            // The default criteria is prefixed twice to the given selection
            final String prefixedSelection = "calendar_events.is_deleted = 0 AND (recurrent_event_action IS NULL OR recurrent_event_action != 'delete_all') AND "
                    + selection;
            // Every query uses the shared PROJECTION, which restore() depends on for its fixed
            // column indexes, and is sorted by start time and then title.
            return new Infos(uri, PROJECTION,
                    "calendar_events.is_deleted = 0 AND (recurrent_event_action IS NULL OR recurrent_event_action != 'delete_all') AND "
                            + prefixedSelection,
                    selectArgs, "calendar_events.start_millis ASC,calendar_events.title ASC");
        }

        @Override
        public String toString() {
            // Array fields go through Arrays.toString so their contents are printed rather than
            // the array identity.
            final StringBuilder builder = new StringBuilder("QueryInfo");
            builder.append("{mUri=").append(mUri);
            builder.append(", mProjection=").append(Arrays.toString(mProjection));
            builder.append(", mSelection='").append(mSelection).append('\'').append(", mSelectionArgs=");
            builder.append(Arrays.toString(mSelectionArgs));
            builder.append(", mSortOrder='").append(mSortOrder).append('\'');
            builder.append('}');
            return builder.toString();
        }
    }
}
