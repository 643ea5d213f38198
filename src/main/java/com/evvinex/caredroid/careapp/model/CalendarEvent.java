/*
 * Holds one calendar event of a person as both an ORMLite row and a Gson model, and derives from
 * its start and end strings the millisecond, julian day and minute-of-day columns that the
 * calendar queries use. Responsible people are kept as raw JSON text and decoded on every read;
 * the refill reminder link lives in a nested links object that is created on demand. Setters only
 * store values, so after starts_at or ends_at changes a caller must run computeTimeMetaDatas to
 * keep the derived columns in step. The Parcel form writes every stored field plus the colour, in
 * one fixed order that the Parcel constructor matches.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An event in the calendar of a person: a one-off or recurring appointment, a to-do with a time, or
 * the refill reminder of a medication. Besides the server fields it keeps the derived times the
 * calendar queries and views use.
 */
@DatabaseTable(tableName = "calendar_events", daoClass = CalendarEventDao.class)
public class CalendarEvent extends BaseCachedModel implements Parcelable, BelovedModel {

    /**
     * Declared as a foreign key to persons with cascading delete and update, so removing or
     * renumbering the person's row carries over to its events wherever SQLite enforces foreign
     * keys.
     */
    @DatabaseField(columnName = "person_local_id", columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;
    /**
     * Server id of the person the event belongs to (the server calls it beloved_id).
     */
    @SerializedName("beloved_id")
    @DatabaseField(columnName = "beloved_id")
    public String mPersonId;
    @SerializedName("author_id")
    @DatabaseField(columnName = "author_id")
    public String mAuthorId;
    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    public String mCreatedAt;
    @SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    public String mUpdatedAt;
    @SerializedName("title")
    @DatabaseField(columnName = "title")
    public String mTitle;
    @SerializedName("description")
    @DatabaseField(columnName = "description")
    public String mDescription;
    @SerializedName("location")
    @DatabaseField(columnName = "location")
    public String mLocation;
    /**
     * Kept as the server's text; the derived millis, day and minute columns are refreshed only
     * when computeTimeMetaDatas runs.
     */
    @SerializedName("starts_at")
    @DatabaseField(columnName = "starts_at")
    public String mStartsAt;
    /**
     * May be empty, in which case the derived end equals the start.
     */
    @SerializedName("ends_at")
    @DatabaseField(columnName = "ends_at")
    public String mEndAt;
    @SerializedName("last_ends_at")
    @DatabaseField(columnName = "last_ends_at")
    public String mLastEndAt;
    @SerializedName("original_starts_at")
    @DatabaseField(columnName = "original_starts_at")
    public String mOriginalStartsAt;
    /**
     * Stored and passed through as text; nothing in this class reads it.
     */
    @SerializedName("rrule")
    @DatabaseField(columnName = "rrule")
    public String mRRule;
    @SerializedName("recurring_event_id")
    @DatabaseField(columnName = "recurring_event_id")
    public String mRecurringEventId;
    /**
     * What a change of a recurring event applies to (for example update_all, delete_all); sent with the request.
     */
    @DatabaseField(columnName = "recurrent_event_action")
    public String mRecurrentEventAction;
    /**
     * The responsible people as the JSON array text the server sent, or null for none.
     */
    @DatabaseField(columnName = "responsible_people")
    public String mResponsiblePeople;
    @SerializedName("assignment_required")
    @DatabaseField(columnName = "assignment_required")
    public boolean mAssignmentRequired;
    @SerializedName("is_customized_recurring_event")
    @DatabaseField(columnName = "is_customized_recurring_event")
    public boolean mCustomizedRecurringEvent;
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    public String mType;
    /**
     * Alert offsets in minutes before the start, or null for none.
     */
    @SerializedName("reminder1")
    @DatabaseField(columnName = "reminder1")
    public Integer mReminder1;
    @SerializedName("reminder2")
    @DatabaseField(columnName = "reminder2")
    public Integer mReminder2;
    @SerializedName("partner")
    @DatabaseField(columnName = "partner")
    public String mPartner;
    @SerializedName("prepopulated_content_tag")
    @DatabaseField(columnName = "prepopulated_content_tag")
    public String mPrepopulatedContentTag;
    /**
     * Stored and parcelled as an object; stays null until setLinks or setRefillReminderLink fills
     * it.
     */
    @SerializedName("links")
    @DatabaseField(columnName = "links")
    public CalendarEventLinks mLinks;
    /**
     * Local key shared with the medication whose refill reminder this event is.
     */
    @DatabaseField(columnName = "foreign_link_id")
    public String mForeignLinkId;
    /**
     * Dirty-field flags read by CalendarEventSerializer.
     */
    @SerializedName("is_responsible_person_changed")
    @DatabaseField(columnName = "is_responsible_person_changed")
    public boolean mResponsiblePersonChanged;
    @SerializedName("is_refill_reminders_link_changed")
    @DatabaseField(columnName = "is_refill_reminders_link_changed")
    public boolean mRefillReminderLinkChanged;
    /**
     * Times derived from starts_at and ends_at by computeTimeMetaDatas, for the calendar queries.
     */
    @DatabaseField(columnName = "start_millis")
    public long mStartMillis;
    /**
     * Equals mStartMillis for an event with no ends_at.
     */
    @DatabaseField(columnName = "end_millis")
    public long mEndMillis;
    /**
     * Julian days and minutes of the day, in the device time zone.
     */
    @DatabaseField(columnName = "start_day")
    public int mStartDay;
    @DatabaseField(columnName = "end_day")
    public int mEndDay;
    /**
     * Minutes after midnight, from 0 to 1439; for example, 09:30 is 570.
     */
    @DatabaseField(columnName = "start_time")
    public int mStartTime;
    @DatabaseField(columnName = "end_time")
    public int mEndTime;
    /**
     * Colour of the person, filled from the joined settings when read through the provider.
     */
    public int mColor;
    /**
     * Layout of overlapping events in a day view; not stored.
     */
    public int mColumn;
    /**
     * Not stored and not written to the Parcel, so a parcelled copy reads back 0 here and in
     * mColumn.
     */
    public int mMaxColumns;

    public CalendarEvent() {
        super();
    }

    /**
     * Hands the store id to BaseCachedModel; no field of this class is set.
     */
    public CalendarEvent(String storeId) {
        super(storeId);
    }

    /**
     * Leaves the person local id at 0 until setPersonLocalId or setParentLocalId fills it.
     */
    public static CalendarEvent create() {
        return new CalendarEvent();
    }

    /**
     * Only the owner is set; times, title and derived columns stay at their defaults until they
     * are filled.
     */
    public static CalendarEvent create(long personLocalId) {
        CalendarEvent event = new CalendarEvent();
        event.mPersonLocalId = personLocalId;
        return event;
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    @Override
    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    /**
     * Only the local id is taken from the reference.
     */
    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.getLocalId();
    }

    /**
     * Uses the same cache Gson configuration as serialize, so the pair round-trips the local copy;
     * serializeForPost uses a different serializer.
     */
    public static CalendarEvent deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, CalendarEvent.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, CalendarEvent.class);
    }

    /**
     * Goes through the serializer registered for this class in GsonFactory.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Fills start and end millis, julian days and minutes of the day from starts_at and ends_at,
     * in the device time zone. An event without an end ends when it starts; without a start
     * nothing is changed.
     */
    public void computeTimeMetaDatas() {
        // TextUtils.isEmpty covers both null and empty text.
        if (TextUtils.isEmpty(mStartsAt)) {
            return;
        }
        // Joda parses the text together with its offset; unparseable text throws here, before any
        // derived field is written.
        final long startMillis = new DateTime(mStartsAt).getMillis();
        final long endMillis = TextUtils.isEmpty(mEndAt) ? startMillis : new DateTime(mEndAt).getMillis();
        // The Time objects are built in the device's default zone, so the day and minute fields
        // follow local wall-clock time, not the zone written in the string.
        final Time start = new Time();
        start.set(startMillis);
        final Time end = new Time();
        end.set(endMillis);
        computeTimeMetaDatas(start, end);
    }

    /**
     * Fills start and end millis, julian days and minutes of the day from the two times, each in
     * its own time zone.
     */
    public void computeTimeMetaDatas(Time start, Time end) {
        // Passing true makes the conversion work out daylight saving from the date instead of
        // trusting the isDst field.
        mStartMillis = start.toMillis(true);
        mEndMillis = end.toMillis(true);
        // gmtoff is the zone offset in seconds, so day boundaries fall at local midnight; an event
        // from 23:30 to 00:30 gets an end day one greater than its start day.
        mStartDay = Time.getJulianDay(mStartMillis, start.gmtoff);
        mEndDay = Time.getJulianDay(mEndMillis, end.gmtoff);
        // Example: a start at 14:05 gives 14 * 60 + 5 = 845, and an end at 15:00 gives 900.
        mStartTime = start.hour * 60 + start.minute;
        mEndTime = end.hour * 60 + end.minute;
    }

    /**
     * Drawn in the all-day row when it lasts a whole day or more.
     */
    public boolean drawAsAllday() {
        // DAY_IN_MILLIS is 86,400,000: a 24-hour event qualifies, one of 23 hours 59 minutes does
        // not, and a zero-length event never does.
        return mEndMillis - mStartMillis >= DateUtils.DAY_IN_MILLIS;
    }

    /**
     * The responsible people, in the server order; empty when there are none.
     */
    public List<ResponsiblePerson> getResponsiblePersonList() {
        // The text is parsed afresh on every call, so edits to the returned list do not change the
        // event; write changes back through setResponsiblePerson or setResponsiblePeople.
        if (TextUtils.isEmpty(mResponsiblePeople)) {
            return new ArrayList<ResponsiblePerson>();
        }
        List<ResponsiblePerson> list = GsonFactory.getCacheFactory().fromJson(mResponsiblePeople,
                new TypeToken<List<ResponsiblePerson>>() {}.getType());
        // Text that parses to null, such as the JSON literal null, still yields an empty list.
        return list != null ? list : new ArrayList<ResponsiblePerson>();
    }

    /**
     * The first responsible person (the one the event is assigned to), or null.
     */
    public ResponsiblePerson getResponsiblePerson() {
        List<ResponsiblePerson> list = getResponsiblePersonList();
        // Built on the full parse, so each call decodes the whole JSON array just to read its
        // first entry.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Assigns the event to this one person; null leaves it unassigned.
     */
    public void setResponsiblePerson(ResponsiblePerson person) {
        // Same effect as setNoResponsiblePeople.
        if (person == null) {
            mResponsiblePeople = null;
            return;
        }
        // Replaces any earlier list, so a second responsible person is dropped;
        // mResponsiblePersonChanged is not touched and must be set separately for the serializer.
        List<ResponsiblePerson> list = new ArrayList<ResponsiblePerson>();
        list.add(person);
        mResponsiblePeople = GsonFactory.getCacheFactory().toJson(list);
    }

    /**
     * Equivalent to setResponsiblePerson(null); the change flag is left alone.
     */
    public void setNoResponsiblePeople() {
        mResponsiblePeople = null;
    }

    /**
     * True for the refill reminder event of a medication.
     */
    public boolean isRefillReminder() {
        // A links object whose medication id is null or empty does not count as a refill reminder.
        return mLinks != null && !TextUtils.isEmpty(mLinks.mRefillReminderMedicationId);
    }

    public String getRefillMedicationId() {
        // Null when there are no links; otherwise the stored id, which may itself be null or
        // empty.
        return mLinks == null ? null : mLinks.mRefillReminderMedicationId;
    }

    /**
     * Makes this event the refill reminder of the medication with this server id.
     */
    public void setRefillReminderLink(String medicationId) {
        // Links are created on demand, and mRefillReminderLinkChanged is not set here; passing
        // null clears the id but keeps the links object.
        if (mLinks == null) {
            mLinks = new CalendarEventLinks();
        }
        mLinks.mRefillReminderMedicationId = medicationId;
    }

    /**
     * Ranges already fetched from the server, by person id; each value is a serialized
     * DateRangeQuery. Kept in the calendar_query metadata row.
     */
    public static class QueryMap extends HashMap<String, String> {

        /**
         * An empty map for empty text.
         */
        public static QueryMap deserialize(String json) {
            // Empty or null text, and text that parses to null, all give an empty map, so a caller
            // can put into the result without a null check.
            if (TextUtils.isEmpty(json)) {
                return new QueryMap();
            }
            QueryMap map = GsonFactory.getCacheFactory().fromJson(json, QueryMap.class);
            return map != null ? map : new QueryMap();
        }

        /**
         * The values are already JSON text, so the output is a JSON object whose string values
         * hold nested JSON.
         */
        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, QueryMap.class);
        }
    }

    /**
     * A person an event is assigned to, as the server lists it in responsible_people.
     */
    public static class ResponsiblePerson extends BaseModel implements Parcelable {

        /**
         * The annotations map these fields to the server keys; the Parcel methods below cover all
         * four.
         */
        @SerializedName("id")
        public String mServerId;
        @SerializedName("avatar_smaller")
        public String mAvatarSmaller;
        @SerializedName("best_name_or_you")
        public String mBestNameOrYou;
        @SerializedName("best_name_or_you_truncated")
        public String mBestNameOrYouTruncated;

        public ResponsiblePerson() {
        }

        /**
         * Only the id is set; name and avatar stay null until filled.
         */
        public static ResponsiblePerson create(String serverId) {
            ResponsiblePerson person = new ResponsiblePerson();
            person.mServerId = serverId;
            return person;
        }

        public String getServerId() {
            return mServerId;
        }

        public void setServerId(String serverId) {
            mServerId = serverId;
        }

        public String getAvatarSmaller() {
            return mAvatarSmaller;
        }

        public void setAvatarSmaller(String avatarSmaller) {
            mAvatarSmaller = avatarSmaller;
        }

        public String getBestNameOrYou() {
            return mBestNameOrYou;
        }

        public void setBestNameOrYou(String bestNameOrYou) {
            mBestNameOrYou = bestNameOrYou;
        }

        public void setBestNameOrYouTruncated(String bestNameOrYouTruncated) {
            mBestNameOrYouTruncated = bestNameOrYouTruncated;
        }

        public static final Parcelable.Creator<ResponsiblePerson> CREATOR = new Parcelable.Creator<ResponsiblePerson>() {
            @Override
            public ResponsiblePerson createFromParcel(Parcel in) {
                return new ResponsiblePerson(in);
            }

            @Override
            public ResponsiblePerson[] newArray(int size) {
                return new ResponsiblePerson[size];
            }
        };

        /**
         * Reads the four strings in the order writeToParcel writes them; changing one side means
         * changing the other.
         */
        public ResponsiblePerson(Parcel in) {
            mServerId = in.readString();
            mAvatarSmaller = in.readString();
            mBestNameOrYou = in.readString();
            mBestNameOrYouTruncated = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(mServerId);
            out.writeString(mAvatarSmaller);
            out.writeString(mBestNameOrYou);
            out.writeString(mBestNameOrYouTruncated);
        }
    }


    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getStartsAt() {
        return mStartsAt;
    }

    /**
     * Only stores the text: call computeTimeMetaDatas afterwards, or the millis, days and minutes
     * used by the calendar queries keep the old times.
     */
    public void setStartsAt(String startsAt) {
        mStartsAt = startsAt;
    }

    public String getEndAt() {
        return mEndAt;
    }

    /**
     * Same rule as setStartsAt: the derived end fields are not updated here.
     */
    public void setEndAt(String endAt) {
        mEndAt = endAt;
    }

    /**
     * Stored text only; no derived field depends on it.
     */
    public void setLastEndAt(String lastEndAt) {
        mLastEndAt = lastEndAt;
    }

    public void setOriginalStartsAt(String originalStartsAt) {
        mOriginalStartsAt = originalStartsAt;
    }

    public String getRRule() {
        return mRRule;
    }

    public void setRRule(String rRule) {
        mRRule = rRule;
    }

    public String getRecurringEventId() {
        return mRecurringEventId;
    }

    public void setRecurringEventId(String recurringEventId) {
        mRecurringEventId = recurringEventId;
    }

    public String getRecurrentEventAction() {
        return mRecurrentEventAction;
    }

    public void setRecurrentEventAction(String recurrentEventAction) {
        mRecurrentEventAction = recurrentEventAction;
    }

    /**
     * Takes raw JSON array text; getResponsiblePersonList parses it later, so malformed text shows
     * up only when it is read.
     */
    public void setResponsiblePeople(String responsiblePeople) {
        mResponsiblePeople = responsiblePeople;
    }

    public boolean isAssignmentRequired() {
        return mAssignmentRequired;
    }

    public void setIsAssignmentRequired(boolean assignmentRequired) {
        mAssignmentRequired = assignmentRequired;
    }

    public boolean isCustomizedRecurringEvent() {
        return mCustomizedRecurringEvent;
    }

    public void setIsCustomizedRecurringEvent(boolean customizedRecurringEvent) {
        mCustomizedRecurringEvent = customizedRecurringEvent;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * Null means no first alert; the boxed type keeps that distinct from 0, an alert at the start
     * time itself.
     */
    public Integer getReminder1() {
        return mReminder1;
    }

    public void setReminder1(Integer reminder1) {
        mReminder1 = reminder1;
    }

    public Integer getReminder2() {
        return mReminder2;
    }

    public void setReminder2(Integer reminder2) {
        mReminder2 = reminder2;
    }

    public String getPartner() {
        return mPartner;
    }

    public void setPartner(String partner) {
        mPartner = partner;
    }

    public String getPrepopulatedContentTag() {
        return mPrepopulatedContentTag;
    }

    public void setPrepopulatedContentTag(String prepopulatedContentTag) {
        mPrepopulatedContentTag = prepopulatedContentTag;
    }

    public CalendarEventLinks getLinks() {
        return mLinks;
    }

    public void setLinks(CalendarEventLinks links) {
        mLinks = links;
    }

    public void setForeignLinkId(String foreignLinkId) {
        mForeignLinkId = foreignLinkId;
    }

    public boolean isResponsiblePersonChanged() {
        return mResponsiblePersonChanged;
    }

    public void setResponsiblePersonChanged(boolean responsiblePersonChanged) {
        mResponsiblePersonChanged = responsiblePersonChanged;
    }

    public void setRefillReminderLinkChanged(boolean refillReminderLinkChanged) {
        mRefillReminderLinkChanged = refillReminderLinkChanged;
    }

    public long getStartMillis() {
        return mStartMillis;
    }

    /**
     * Sets a derived value directly, bypassing computeTimeMetaDatas; keep it consistent with the
     * day and minute fields.
     */
    public void setStartMillis(long startMillis) {
        mStartMillis = startMillis;
    }

    public long getEndMillis() {
        return mEndMillis;
    }

    public void setEndMillis(long endMillis) {
        mEndMillis = endMillis;
    }

    public void setStartDay(int startDay) {
        mStartDay = startDay;
    }

    public void setEndDay(int endDay) {
        mEndDay = endDay;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColumn() {
        return mColumn;
    }

    public void setColumn(int column) {
        mColumn = column;
    }

    public void setMaxColumns(int maxColumns) {
        mMaxColumns = maxColumns;
    }

    /**
     * Lets Android rebuild events, and arrays of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CalendarEvent> CREATOR = new Parcelable.Creator<CalendarEvent>() {
        @Override
        public CalendarEvent createFromParcel(Parcel in) {
            return new CalendarEvent(in);
        }

        @Override
        public CalendarEvent[] newArray(int size) {
            return new CalendarEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields after the parent state must stay in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parent state goes first, so the Parcel constructor's super(in) reads it before any field
        // of this class.
        super.writeToParcel(out, flags);
        out.writeLong(mPersonLocalId);
        out.writeString(mPersonId);
        out.writeString(mAuthorId);
        out.writeString(mCreatedAt);
        out.writeString(mUpdatedAt);
        out.writeString(mTitle);
        out.writeString(mDescription);
        out.writeString(mLocation);
        out.writeString(mStartsAt);
        out.writeString(mEndAt);
        out.writeString(mLastEndAt);
        out.writeString(mOriginalStartsAt);
        out.writeString(mRRule);
        out.writeString(mRecurringEventId);
        out.writeString(mRecurrentEventAction);
        out.writeString(mResponsiblePeople);
        // Booleans go as single bytes, 1 for true and 0 for false.
        out.writeByte((byte) (mAssignmentRequired ? 1 : 0));
        out.writeByte((byte) (mCustomizedRecurringEvent ? 1 : 0));
        out.writeString(mType);
        // writeValue records whether the value is null, so an unset reminder comes back as null,
        // not 0.
        out.writeValue(mReminder1);
        out.writeValue(mReminder2);
        out.writeString(mPartner);
        out.writeString(mPrepopulatedContentTag);
        // A nested Parcelable; null links are written as null and read back as null.
        out.writeParcelable(mLinks, flags);
        out.writeString(mForeignLinkId);
        out.writeByte((byte) (mResponsiblePersonChanged ? 1 : 0));
        out.writeByte((byte) (mRefillReminderLinkChanged ? 1 : 0));
        out.writeLong(mStartMillis);
        out.writeLong(mEndMillis);
        out.writeInt(mStartDay);
        out.writeInt(mEndDay);
        out.writeInt(mStartTime);
        out.writeInt(mEndTime);
        // The colour is parcelled even though it is not stored; mColumn and mMaxColumns are left
        // out.
        out.writeInt(mColor);
    }

    /**
     * A field added or moved on only one side misaligns every later read.
     */
    public CalendarEvent(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mAuthorId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        mLocation = in.readString();
        mStartsAt = in.readString();
        mEndAt = in.readString();
        mLastEndAt = in.readString();
        mOriginalStartsAt = in.readString();
        mRRule = in.readString();
        mRecurringEventId = in.readString();
        mRecurrentEventAction = in.readString();
        mResponsiblePeople = in.readString();
        // Any non-zero byte reads as true.
        mAssignmentRequired = in.readByte() != 0;
        mCustomizedRecurringEvent = in.readByte() != 0;
        mType = in.readString();
        // readValue needs the class loader, and the cast relies on writeToParcel having written an
        // Integer or null.
        mReminder1 = (Integer) in.readValue(Integer.class.getClassLoader());
        mReminder2 = (Integer) in.readValue(Integer.class.getClassLoader());
        mPartner = in.readString();
        mPrepopulatedContentTag = in.readString();
        // Uses the links class's loader so the nested object can be instantiated.
        mLinks = in.readParcelable(CalendarEventLinks.class.getClassLoader());
        mForeignLinkId = in.readString();
        mResponsiblePersonChanged = in.readByte() != 0;
        mRefillReminderLinkChanged = in.readByte() != 0;
        mStartMillis = in.readLong();
        mEndMillis = in.readLong();
        mStartDay = in.readInt();
        mEndDay = in.readInt();
        mStartTime = in.readInt();
        mEndTime = in.readInt();
        mColor = in.readInt();
    }
}
