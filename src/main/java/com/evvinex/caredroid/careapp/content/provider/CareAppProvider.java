/*
 * Serves calendar events read-only through a content provider. query matches the URI and picks a
 * SelectionBuilder for all events, one event, or one person's events in a time window. It then
 * adds the caller's selection and an optional group_by parameter, rewrites requested column names
 * through the projection map, and queries the readable database over a join of calendar_events
 * with caregiver_settings. The static block fills the URI matcher, the join string and the
 * projection map that the builders read. Insert, update and delete always throw, and onCreate sets
 * up the database singletons before any query runs.
 */
package com.evvinex.caredroid.careapp.content.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.content.EvviNexDatabaseHelper;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.DatabaseManager;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.utils.SelectionBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CareAppProvider extends ContentProvider {
    public static final String TAG = CareAppProvider.class.getSimpleName();

    /**
     * Table expression used by every builder. The static block makes it "calendar_events LEFT
     * OUTER JOIN caregiver_settings AS calendar_event_caregiver_settings ON
     * calendar_events.person_local_id=calendar_event_caregiver_settings.person_local_id", so
     * events with no settings row are still returned.
     */
    public static String CALENDAR_JOINT_CAREGIVER_SETTINGS;

    /**
     * Authority under which all three URI patterns are registered; a URI with any other authority
     * gets no match and query or getType throws.
     */
    private static final String CZ_EVENT_AUTHORITY = "com.walmart.caredroid.content";

    /**
     * Match codes returned by sUriMatcher; query and getType switch on them.
     */
    private static final int CZ_PERSONS = 1;
    private static final int CZ_PERSON_CALENDER_EVENT_QUERY = 28;
    private static final int CZ_CALENDAR_EVENTS = 1700;
    private static final int CZ_CALENDAR_EVENT = 1701;

    public static final UriMatcher sUriMatcher;

    public static SelectionBuilder.ProjectionMap sCalendarEventsProjection;

    static {
        // LEFT OUTER rather than inner join, so an event whose person has no caregiver_settings
        // row keeps its row, with the alias columns null.
        CALENDAR_JOINT_CAREGIVER_SETTINGS = new StringBuilder("calendar_events")
                .append(" LEFT OUTER JOIN ")
                .append("caregiver_settings")
                .append(" AS ")
                .append("calendar_event_caregiver_settings")
                .append (" ON ")
                .append("calendar_events")
                .append(".")
                .append("person_local_id")
                .append("=")
                .append("calendar_event_caregiver_settings")
                .append(".")
                .append("person_local_id")
                .toString();

        // -1 is UriMatcher.NO_MATCH, so a URI matching none of the patterns below yields -1 and
        // falls to the default branches.
        sUriMatcher = new UriMatcher(-1);

        sUriMatcher.addURI(CZ_EVENT_AUTHORITY, "calendar_events", CZ_CALENDAR_EVENTS);
        // The "*" accepts any text segment; whether it is a number is only checked later, by
        // ContentUris.parseId.
        sUriMatcher.addURI(CZ_EVENT_AUTHORITY, "calendar_events/*", CZ_CALENDAR_EVENT);
        // Path is persons/{personLocalId}/calendar_events/{from}/{to}; buildAssignmentsQuery reads
        // segment 1 and the last two segments.
        sUriMatcher.addURI(CZ_EVENT_AUTHORITY, "persons/*/calendar_events/*/*", CZ_PERSON_CALENDER_EVENT_QUERY);

        // Pairs each calendar event column name with the calendar_events table; query uses this
        // map to validate group_by columns and to rewrite requested column names.
        sCalendarEventsProjection = new SelectionBuilder.ProjectionMap();

        sCalendarEventsProjection.map("_id", "calendar_events");
        sCalendarEventsProjection.map("id", "calendar_events");
        sCalendarEventsProjection.map("author_id", "calendar_events");
        sCalendarEventsProjection.map("beloved_id", "calendar_events");
        sCalendarEventsProjection.map("person_local_id", "calendar_events");
        sCalendarEventsProjection.map("description", "calendar_events");
        sCalendarEventsProjection.map("created_at", "calendar_events");
        sCalendarEventsProjection.map("updated_at", "calendar_events");
        sCalendarEventsProjection.map("start_time", "calendar_events");
        sCalendarEventsProjection.map("end_time", "calendar_events");
        sCalendarEventsProjection.map("start_millis", "calendar_events");
        sCalendarEventsProjection.map("end_millis", "calendar_events");
        sCalendarEventsProjection.map("start_day", "calendar_events");
        sCalendarEventsProjection.map("end_day", "calendar_events");
        sCalendarEventsProjection.map("assignment_required", "calendar_events");
        sCalendarEventsProjection.map("is_customized_recurring_event", "calendar_events");
        sCalendarEventsProjection.map("last_ends_at", "calendar_events");
        sCalendarEventsProjection.map("location", "calendar_events");
        sCalendarEventsProjection.map("original_starts_at", "calendar_events");
        sCalendarEventsProjection.map("rrule", "calendar_events");
        sCalendarEventsProjection.map("recurring_event_id", "calendar_events");
        sCalendarEventsProjection.map("responsible_people", "calendar_events");
        sCalendarEventsProjection.map("title", "calendar_events");
        sCalendarEventsProjection.map("type", "calendar_events");
        sCalendarEventsProjection.map("reminder1", "calendar_events");
        sCalendarEventsProjection.map("reminder2", "calendar_events");
        sCalendarEventsProjection.map("is_new", "calendar_events");
        sCalendarEventsProjection.map("is_dirty", "calendar_events");
        sCalendarEventsProjection.map("is_editing", "calendar_events");
        sCalendarEventsProjection.map("is_draft", "calendar_events");
        sCalendarEventsProjection.map("is_deleted", "calendar_events");
        sCalendarEventsProjection.map("version", "calendar_events");
        sCalendarEventsProjection.map("dirty_fields", "calendar_events");
        sCalendarEventsProjection.map("rest_status", "calendar_events");
        sCalendarEventsProjection.map("rest_processing", "calendar_events");
        sCalendarEventsProjection.map("links", "calendar_events");
        sCalendarEventsProjection.map("partner", "calendar_events");
        sCalendarEventsProjection.map("prepopulated_content_tag", "calendar_events");
    }

    /**
     * Builds a MIME type from a cursor content format and a section.
     *
     * @param contentFormat the cursor content format (e.g. vnd.android.cursor.dir)
     * @param section a section of the CZ backend (e.g. persons)
     * @return the MIME type representing the content of the Uri
     */
    public static String buildCursorContentType(String contentFormat, String section) {
        // For example, ("vnd.android.cursor.dir", "calendar_events") gives
        // "vnd.android.cursor.dir/vnd.calendar_events".
        return contentFormat + "/vnd." + section;
    }

    public static class Persons {
        public static final Uri CONTENT_URI = CareDroidAuthorities.BASE_CONTENT_URI.buildUpon()
                .appendPath("persons").build();

        static {
            buildCursorContentType(ContentResolver.CURSOR_DIR_BASE_TYPE, "persons");
            buildCursorContentType(ContentResolver.CURSOR_ITEM_BASE_TYPE, "persons");
        }

        /**
         * Returns path segment 1, so for persons/42/calendar_events/1000/2000 it gives "42"; a URI
         * with fewer than two segments makes List.get throw IndexOutOfBoundsException.
         */
        public static String getLocalId(Uri personUri) {
            final List<String> pathSegments = personUri.getPathSegments();
            return pathSegments.get(1);
        }
    }

    public static class CalendarEvents {
        public static final Uri CONTENT_URI = CareDroidAuthorities.BASE_CONTENT_URI.buildUpon()
                .appendPath("calendar_events").build();

        /**
         * Resolves to "vnd.android.cursor.dir/vnd.calendar_events"; the item type below resolves
         * to "vnd.android.cursor.item/vnd.calendar_events".
         */
        public static final String CONTENT_TYPE =
                buildCursorContentType(ContentResolver.CURSOR_DIR_BASE_TYPE,
                        "calendar_events");

        public static final String CONTENT_ITEM_TYPE =
                buildCursorContentType(ContentResolver.CURSOR_ITEM_BASE_TYPE,
                        "calendar_events");
    }

    /**
     * Writes are not supported through this provider; delete, insert and update all throw for any
     * URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("WE SHOULD NOT BE USING delete(): " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Only the all-events and single-event codes have a MIME type; any other match, including
        // the person time-window code, throws.
        switch (sUriMatcher.match(uri)) {
            case CZ_CALENDAR_EVENTS:
                return CalendarEvents.CONTENT_TYPE;
            case CZ_CALENDAR_EVENT:
                return CalendarEvents.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert(): " + uri);
    }

    @Override
    public boolean onCreate() {
        // DatabaseManager is initialized first because Content.createInstance is handed that same
        // instance; onCreate runs before any query call on the provider.
        DatabaseManager.INSTANCE.initialize(getContext());

        Content.createInstance(getContext(), DatabaseManager.INSTANCE);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Uses the helper singleton rather than a field; the database is opened for reading only.
        final EvviNexDatabaseHelper databaseHelper = EvviNexDatabaseHelper.getInstance();
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);

        if (Log.isLoggable("CZProvider", Log.DEBUG)) {
            Log.d("CZProvider", "query(): uri=" + uri + ", match=" + match + ", projection=" + Arrays.toString(projection));
        }

        // Passed straight to db.query; when the parameter is absent it is null and SQLiteDatabase
        // applies no limit.
        final String limit = uri.getQueryParameter("limit");

        // When match equals CZ_PERSONS nothing is queried and null is returned; every other code
        // either builds a selection or throws.
        if (match != CZ_PERSONS) {
            final SelectionBuilder builder;
            switch (match) {
                case CZ_PERSON_CALENDER_EVENT_QUERY:
                    builder = buildAssignmentsQuery(uri);
                    break;

                case CZ_CALENDAR_EVENTS:
                case CZ_CALENDAR_EVENT:
                    builder = buildSimpleSelection(uri);
                    break;

                default:
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

            // The caller's selection and arguments are added after the conditions the builder
            // already set from the URI, such as the event id or time window.
            builder.where(selection, selectionArgs);

            final String groupBy = uri.getQueryParameter("group_by");
            if (!TextUtils.isEmpty(groupBy)) {
                // group_by is validated before it is pasted into SQL text, because it is appended
                // raw and is not bound as an argument.
                if (!isProjectedColumnList(builder.mProjectionMap, groupBy)) {
                    throw new IllegalArgumentException("Invalid group_by: " + groupBy);
                }
                // GROUP BY is appended to the selection string because db.query is given null for
                // its own groupBy argument. An empty selection is given an always-true condition
                // first so the clause does not start with GROUP BY.
                if (builder.mSelection.length() == 0) {
                    builder.mSelection.append("1");
                }
                builder.mSelection.append(" GROUP BY ");
                builder.mSelection.append(groupBy);
            }

            // Both builder methods set mTable, so this only guards against a builder returned
            // without a table.
            if (builder.mTable == null) {
                throw new IllegalStateException("Table not specified");
            }

            // Replace each requested column by the projection map key whose value matches it
            if (projection != null && builder.mProjectionMap != null) {
                for (int i = 0; i < projection.length; i++) {
                    final LinkedHashMap<?, ?> projectionMap = builder.mProjectionMap;
                    String mappedColumn = null;
                    final Iterator<?> iterator = projectionMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
                        if (((String) entry.getValue()).equals(projection[i])) {
                            mappedColumn = (String) entry.getKey();
                            break;
                        }
                    }
                    // A requested name with no matching value passes through unchanged; the
                    // caller's projection array is rewritten in place.
                    if (mappedColumn != null) {
                        projection[i] = mappedColumn;
                    }
                }
            }

            if (Log.isLoggable("CZProvider", Log.DEBUG)) {
                Log.d("CZProvider", "query(columns=" + Arrays.toString(projection) + ") " + builder);
            }

            // Builder arguments are converted to a String array, in the order the where calls
            // added them, to line up with the "?" placeholders in mSelection.
            final ArrayList<?> builderArgs = builder.mSelectionArgs;
            // groupBy and having are passed as null because any GROUP BY has already been appended
            // to the selection string above.
            cursor = db.query(builder.mTable, projection, builder.mSelection.toString(),
                    builderArgs.toArray(new String[builderArgs.size()]), null, null, sortOrder, limit);
            // Ties the cursor to the request URI, so a notifyChange on that URI reaches the
            // cursor's observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update(): " + uri);
    }

    /**
     * Accepts a comma-separated column list only if each trimmed name is a key or a value of the
     * map. For example, "start_day, type" becomes "start_day" and "type", and both must be
     * present. A null map always yields false.
     */
    private static boolean isProjectedColumnList(Map<?, ?> projectionMap, String columns) {
        if (projectionMap == null) {
            return false;
        }
        // An empty name, as from "a,,b" or a trailing comma, must also be in the map to pass.
        for (String column : columns.split(",")) {
            final String name = column.trim();
            if (!projectionMap.containsKey(name) && !projectionMap.containsValue(name)) {
                return false;
            }
        }
        return true;
    }

    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        // The URI is matched again here, independently of query's own match, to choose between all
        // events and one event.
        final int match = sUriMatcher.match(uri);

        if (Log.isLoggable("CZProvider", Log.DEBUG)) {
            Log.d("CZProvider", "buildSimpleSelection(): match=" + match + ", uri=" + uri);
        }

        switch (match) {
            case CZ_CALENDAR_EVENTS:
                builder.mTable = CALENDAR_JOINT_CAREGIVER_SETTINGS;
                builder.mProjectionMap = sCalendarEventsProjection;
                return builder;
            case CZ_CALENDAR_EVENT:
                // Parses the last path segment as a long; a non-numeric segment such as
                // calendar_events/abc makes Long.parseLong throw NumberFormatException.
                long eventLocalId = ContentUris.parseId(uri);

                builder.mTable = CALENDAR_JOINT_CAREGIVER_SETTINGS;
                builder.mProjectionMap = sCalendarEventsProjection;
                // The id column is qualified with calendar_events because the joined settings
                // table is also in the FROM clause.
                builder.where("calendar_events._id=?", String.valueOf(eventLocalId));
                return builder;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Selects the events of one person, or of all persons, that overlap a time window taken from
     * the URI.
     */
    private SelectionBuilder buildAssignmentsQuery(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        builder.mTable = CALENDAR_JOINT_CAREGIVER_SETTINGS;
        builder.mProjectionMap = sCalendarEventsProjection;

        final String from, to;
        final String personLocalId;

        personLocalId = Persons.getLocalId(uri);

        final List<String> pathSegments = uri.getPathSegments();
        // from and to are the last two path segments, so for persons/42/calendar_events/1000/2000
        // they are "1000" and "2000".
        from = pathSegments.get(pathSegments.size() - 2);
        to = pathSegments.get(pathSegments.size() - 1);

        // Overlap test: an event is kept when it ends at or after from and starts at or before to.
        // With from=1000 and to=2000, an event spanning 500–1500 is kept and one spanning
        // 2500–3000 is not.
        builder.where("end_millis>=? AND start_millis<=?", from, to);

        // When Person.isEveryone accepts the id, no person filter is added and events of every
        // person in the window are returned.
        if (!Person.isEveryone(personLocalId)) {
            builder.where("calendar_events.person_local_id=?",
                    personLocalId);
        }

        return builder;
    }

}
