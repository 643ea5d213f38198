/*
 * Stores a journal entry in the journals table and carries it between the database, the server and
 * screens. create starts a new entry with both person ids set. The entry is written to the
 * journals table or as JSON through the cache Gson; serializeForPost sends it through the
 * registered serializer for uploads. Parcel support writes the parent state first and then its own
 * fields in a fixed order. deleteTempFile removes a local photo copy that has not been uploaded.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.model.dao.JournalDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

/**
 * A journal entry of a person: a dated text with an optional photo, which helpers can comment on.
 */
@DatabaseTable(tableName = "journals", daoClass = JournalDao.class)
public class Journal extends MutableEntry implements Parcelable, BelovedModel {

    /**
     * The local row id of the person. Its SQL definition deletes or re-keys journal rows together
     * with their persons row.
     */
    @DatabaseField(columnName = "person_local_id", columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;
    @SerializedName("person_id")
    @DatabaseField(columnName = "person_id")
    public String mPersonId;
    @SerializedName("author_id")
    @DatabaseField(columnName = "author_id")
    public String mAuthorId;
    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    public String mCreatedAt;
    @SerializedName("time_stamp")
    @DatabaseField(columnName = "time_stamp")
    public String mTimeStamp;
    @SerializedName("body")
    @DatabaseField(columnName = "body")
    public String mBody;
    /**
     * Set by the server in the entry's JSON.
     */
    @SerializedName("deletable")
    @DatabaseField(columnName = "deletable")
    public boolean mDeletable;
    /**
     * What the entry belongs to; the journal list shows only JOURNAL entries.
     */
    @SerializedName("related_type")
    @DatabaseField(columnName = "related_type")
    public String mRelatedType = RelatedType.JOURNAL.getValue();
    /**
     * The photo: a local file path until it is uploaded, then the server url.
     */
    @SerializedName("photo_full_url")
    @DatabaseField(columnName = "photo_full_url")
    public String mPhotoFullUrl;
    @SerializedName("photo_inline_url")
    @DatabaseField(columnName = "photo_inline_url")
    public String mPhotoInlineUrl;
    /**
     * Uuid of the uploaded photo, sent by JournalSerializer as temporary_upload.
     */
    @DatabaseField(columnName = "temporary_upload")
    public String mPhotoTemporaryUploadUuid;

    /**
     * Used by ORMLite and Gson, which fill fields after construction.
     */
    public Journal() {
        super();
    }

    public Journal(String storeId) {
        super(storeId);
    }

    /**
     * Use this for a new entry. It sets the local person id for the foreign key, the server person
     * id for the JSON, and the entry type kept by the parent class.
     */
    public static Journal create(long personLocalId, String personId) {
        Journal journal = new Journal();
        journal.mPersonLocalId = personLocalId;
        journal.mPersonId = personId;
        journal.setType(Type.JournalEntry.toString());
        return journal;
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
     * The parent reference's local id becomes the person link, the same field that
     * setPersonLocalId writes.
     */
    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.getLocalId();
    }

    /**
     * Pairs with serialize; both use the cache Gson and its field names.
     */
    public static Journal deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, Journal.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Journal.class);
    }

    /**
     * Goes through the serializer registered for this class in GsonFactory.
     */
    public String serializeForPost() {
        // Unlike serialize, this can produce a different body, such as the temporary_upload field.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Deletes the photo file at path when it is a file on this device (a photo not uploaded yet);
     * a url or an empty path is left alone.
     */
    public void deleteTempFile(Context context, String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return;
        }
        File file = new File(path);
        // isFile is false for a missing path or a directory, so nothing happens then. A failed
        // delete is only logged and never thrown.
        if (file.isFile() && !file.delete()) {
            Log.w("Journal", "Failed to delete " + path);
        }
    }

    /**
     * Values of the related_type column.
     */
    public enum RelatedType {
        /**
         * The single value, used as the default of mRelatedType for new entries.
         */
        JOURNAL("journal");

        private final String mValue;

        RelatedType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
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

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public boolean isDeletable() {
        return mDeletable;
    }

    public void setIsDeletable(boolean deletable) {
        mDeletable = deletable;
    }

    public String getPhotoFullUrl() {
        return mPhotoFullUrl;
    }

    public void setPhotoFullUrl(String photoFullUrl) {
        mPhotoFullUrl = photoFullUrl;
    }

    public String getPhotoInlineUrl() {
        return mPhotoInlineUrl;
    }

    public void setPhotoInlineUrl(String photoInlineUrl) {
        mPhotoInlineUrl = photoInlineUrl;
    }

    public String getPhotoTemporaryUploadUuid() {
        return mPhotoTemporaryUploadUuid;
    }

    public void setPhotoTemporaryUploadUuid(String photoTemporaryUploadUuid) {
        mPhotoTemporaryUploadUuid = photoTemporaryUploadUuid;
    }

    public static final Parcelable.Creator<Journal> CREATOR = new Parcelable.Creator<Journal>() {
        @Override
        public Journal createFromParcel(Parcel in) {
            return new Journal(in);
        }

        @Override
        public Journal[] newArray(int size) {
            return new Journal[size];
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
        // Parent state goes first because the Parcel constructor calls super(in) before reading
        // the rest.
        super.writeToParcel(out, flags);
        out.writeLong(mPersonLocalId);
        out.writeString(mPersonId);
        out.writeString(mAuthorId);
        out.writeString(mCreatedAt);
        out.writeString(mTimeStamp);
        out.writeString(mBody);
        // The boolean is stored as one byte, 1 or 0, and is read back as non-zero.
        out.writeByte((byte) (mDeletable ? 1 : 0));
        out.writeString(mRelatedType);
        out.writeString(mPhotoFullUrl);
        out.writeString(mPhotoInlineUrl);
        out.writeString(mPhotoTemporaryUploadUuid);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; one out of place shifts every
     * later field.
     */
    public Journal(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mAuthorId = in.readString();
        mCreatedAt = in.readString();
        mTimeStamp = in.readString();
        mBody = in.readString();
        // Any non-zero byte reads as true.
        mDeletable = in.readByte() != 0;
        mRelatedType = in.readString();
        mPhotoFullUrl = in.readString();
        mPhotoInlineUrl = in.readString();
        mPhotoTemporaryUploadUuid = in.readString();
    }
}
