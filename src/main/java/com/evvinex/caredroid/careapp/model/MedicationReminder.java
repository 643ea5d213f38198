/*
 * Describes one medication reminder: its schedule strings (rule, time of day, start), its person,
 * its label and the pending edit that travels with it. The reminder is stored as cache-Gson JSON
 * inside its medication's list column. It is sent to the server through the models serializer, and
 * it crosses components as a Parcelable whose write order mirrors the Parcel constructor.
 * getEdition fills a missing edit with UNCHANGED the first time it is read, so callers never see
 * null, and create() does the same up front for reminders built on the device. SettingsList is a
 * separate map of per-reminder on/off flags, stored as JSON text.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * A reminder to take a medication. It is not a table of its own: the reminders of a medication are
 * kept in its medication_reminders_list column, each with its pending edit.
 */
public class MedicationReminder extends BaseCachedModel implements Parcelable, Reminder {

    /**
     * The recurrence rule, e.g. FREQ=DAILY; empty for a reminder that fires once.
     */
    @SerializedName("rrule")
    public String mRRule;
    /**
     * Time of day, HH:mm.
     */
    @SerializedName("remind_at")
    public String mRemindAt;
    @SerializedName("starts_at")
    public String mStartsAt;
    @SerializedName("person_id")
    public String mPersonId;
    @SerializedName("created_at")
    public String mCreatedAt;
    /**
     * The reminder bucket label (morning, afternoon and so on), or null.
     */
    @SerializedName("label")
    public String mLabel;
    /**
     * The pending local edit, sent by the next sync; kept in the cached list json.
     */
    @SerializedName("edition")
    public State mEdition;

    public MedicationReminder() {
        super();
    }

    public MedicationReminder(String storeId) {
        super(storeId);
    }

    /**
     * The canonical class name, the entity type of this reminder's alarm rows.
     */
    public static final String CLAZZ = MedicationReminder.class.getCanonicalName();

    public static MedicationReminder create() {
        MedicationReminder reminder = new MedicationReminder();
        // A reminder built here starts with an UNCHANGED edit, the same state getEdition would
        // otherwise fill in on first read.
        reminder.mEdition = new State(State.Operation.UNCHANGED);
        return reminder;
    }

    public static MedicationReminder deserialize(String json) {
        // Uses the cache Gson, the same format as the medication's list column, so the edition
        // field is read back along with the schedule.
        return GsonFactory.getCacheFactory().fromJson(json, MedicationReminder.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, MedicationReminder.class);
    }

    /**
     * Goes through the reminder serializer registered in GsonFactory.
     */
    public String serializeForPost() {
        // No class is passed, so Gson chooses the adapter from the runtime class of this object.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Never null: a reminder read from the server has no pending edit.
     */
    public State getEdition() {
        // The new State is stored, not just returned. Later changes made to the returned object
        // therefore stay in this reminder and appear in its next serialization.
        if (mEdition == null) {
            mEdition = new State(State.Operation.UNCHANGED);
        }
        return mEdition;
    }

    /**
     * Nothing extra is stored with the alarm of this reminder.
     */
    @Override
    public String getExtra() {
        return null;
    }

    /**
     * A medication reminder has no parent column: it is kept in the reminders list of its
     * medication.
     */
    @Override
    public void setParentLocalId(Reference reference) {
    }

    /**
     * Per-reminder on/off switches kept in the settings preferences, keyed by reminder id, as
     * JSON text.
     */
    public static class SettingsList extends HashMap<String, Boolean> {

        public static SettingsList create() {
            return new SettingsList();
        }

        /**
         * The JSON text of an empty list.
         */
        public static String createEmpty() {
            // The result is the JSON text of an empty map, so it is never null or empty text and
            // deserialize turns it back into an empty SettingsList, not null.
            return create().serialize();
        }

        /**
         * Null for null or empty text.
         */
        public static SettingsList deserialize(String json) {
            // Callers must handle null here, because missing text does not give an empty map.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // Passing SettingsList.class makes Gson build this subclass, not a plain HashMap, with
            // Boolean values keyed by reminder id.
            return GsonFactory.getCacheFactory().fromJson(json, SettingsList.class);
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, SettingsList.class);
        }
    }

    public String getRRule() {
        return mRRule;
    }

    public void setRRule(String rRule) {
        mRRule = rRule;
    }

    public String getRemindAt() {
        return mRemindAt;
    }

    public void setRemindAt(String remindAt) {
        mRemindAt = remindAt;
    }

    public String getStartsAt() {
        return mStartsAt;
    }

    public void setStartsAt(String startsAt) {
        mStartsAt = startsAt;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setEdition(State edition) {
        mEdition = edition;
    }

    public static final Parcelable.Creator<MedicationReminder> CREATOR = new Parcelable.Creator<MedicationReminder>() {
        @Override
        public MedicationReminder createFromParcel(Parcel in) {
            return new MedicationReminder(in);
        }

        @Override
        public MedicationReminder[] newArray(int size) {
            return new MedicationReminder[size];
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
        // The base class state goes first, matching super(in) at the start of the Parcel
        // constructor.
        super.writeToParcel(out, flags);
        out.writeString(mRRule);
        out.writeString(mRemindAt);
        out.writeString(mStartsAt);
        out.writeString(mPersonId);
        out.writeString(mCreatedAt);
        out.writeString(mLabel);
        // Written with writeParcelable, so a null edition comes back as null.
        out.writeParcelable(mEdition, flags);
    }

    public MedicationReminder(Parcel in) {
        super(in);
        mRRule = in.readString();
        mRemindAt = in.readString();
        mStartsAt = in.readString();
        mPersonId = in.readString();
        mCreatedAt = in.readString();
        mLabel = in.readString();
        // State's class loader is needed for readParcelable to find the State creator.
        mEdition = in.readParcelable(State.class.getClassLoader());
    }
}
