/*
 * A person's note, stored as a row of the notes table and handled by NoteDao. The row points at
 * its person in two ways: by local row id through person_local_id, and by the server's person id.
 * Notes are turned into local JSON with the cache Gson and posted through the models serializer.
 * setParentLocalId and the BelovedModel accessors all write the same mPersonLocalId field. Parcels
 * carry the base state first and then the note's fields in a fixed order.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.NoteDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A free-text note kept for a person.
 */
@DatabaseTable(tableName = "notes", daoClass = NoteDao.class)
public class Note extends BaseCachedModel implements Parcelable, BelovedModel {

    /**
     * The column definition declares a reference to persons(_id) with cascade on delete and
     * update, so a note's row follows its person row.
     */
    @DatabaseField(columnName = "person_local_id", columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;
    @SerializedName("person_id")
    @DatabaseField(columnName = "person_id")
    public String mPersonId;
    @SerializedName("author_id")
    @DatabaseField(columnName = "author_id")
    public String mAuthorId;
    @SerializedName("updated_author_id")
    @DatabaseField(columnName = "updated_author_id")
    public String mUpdatedAuthorId;
    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    public String mCreatedAt;
    @SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    public String mUpdatedAt;
    @SerializedName("title")
    @DatabaseField(columnName = "title")
    public String mTitle;
    @SerializedName("body")
    @DatabaseField(columnName = "body")
    public String mBody;

    public Note() {
        super();
    }

    public Note(String storeId) {
        super(storeId);
    }

    public static Note create(long personLocalId) {
        Note note = new Note();
        // Only the local person link is set; the server ids, times and text are filled in later.
        note.mPersonLocalId = personLocalId;
        return note;
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    @Override
    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    @Override
    public void setParentLocalId(Reference reference) {
        // Takes only the local id from the reference and ignores anything else it holds.
        mPersonLocalId = reference.getLocalId();
    }

    public static Note deserialize(String json) {
        // Uses the cache Gson, the same format serialize writes, so the two round-trip.
        return GsonFactory.getCacheFactory().fromJson(json, Note.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Note.class);
    }

    /**
     * Goes through the serializer registered for this class in GsonFactory.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * The "updated at" line of the note, with the formatted date put in the given string.
     */
    public String lastUpdatedAtPhrase(Context context, int phraseResId, String formattedDate) {
        // getString fills the resource's format argument with formattedDate; for example, a
        // resource "Updated %1$s" and "yesterday" give "Updated yesterday".
        return context.getString(phraseResId, formattedDate);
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

    public String getUpdatedAuthorId() {
        return mUpdatedAuthorId;
    }

    public void setUpdateAuthorId(String updatedAuthorId) {
        mUpdatedAuthorId = updatedAuthorId;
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

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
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
        super.writeToParcel(out, flags);
        // The local person id goes as a long right after the base state; it must be read with
        // readLong at the same position or every later string shifts.
        out.writeLong(mPersonLocalId);
        out.writeString(mPersonId);
        out.writeString(mAuthorId);
        out.writeString(mUpdatedAuthorId);
        out.writeString(mCreatedAt);
        out.writeString(mUpdatedAt);
        out.writeString(mTitle);
        out.writeString(mBody);
    }

    public Note(Parcel in) {
        // super(in) must read first, matching super.writeToParcel.
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mAuthorId = in.readString();
        mUpdatedAuthorId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mTitle = in.readString();
        mBody = in.readString();
    }
}
