/*
 * Models a comment on a journal entry: author, body, creation timestamp string and a deletable
 * flag. It is stored by ORMLite in the "comments" table and mapped to JSON through Gson. It is
 * linked to its journal both by the remote mJournalId and by the local row id mJournalLocalId.
 * Android Parcel support writes the BaseCachedModel state first and then this class's fields in a
 * fixed order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CommentDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row type for the "comments" table, accessed through CommentDao.
 */
@DatabaseTable(tableName = Comment.TABLE, daoClass = CommentDao.class)
public class Comment extends BaseCachedModel implements Parcelable {

    public static final String TABLE = "comments";
    public static final String AUTHOR_ID = "author_id";
    public static final String BODY = "body";
    public static final String CREATED_AT = "created_at";
    public static final String DELETABLE = "deletable";
    public static final String JOURNAL_ID = "journal_entry_id";
    public static final String JOURNAL_LOCAL_ID = "journal_entry_local_id";

    @SerializedName(AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    public String mAuthorId;

    @SerializedName(JOURNAL_ID)
    @DatabaseField(columnName = JOURNAL_ID)
    public String mJournalId;

    @DatabaseField(columnDefinition = "long references journals(_id) on delete cascade on update cascade", columnName = JOURNAL_LOCAL_ID)
    public long mJournalLocalId;

    @SerializedName(BODY)
    @DatabaseField(columnName = BODY)
    public String mBody;

    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;

    @SerializedName(DELETABLE)
    @DatabaseField(columnName = DELETABLE)
    public boolean mDeletable;

    public Comment() {
        super();
    }

    public Comment(long journalLocalId) {
        // The superclass no-arg constructor runs implicitly here, so only the journal link differs
        // from a fresh Comment().
        mJournalLocalId = journalLocalId;
    }

    public Comment(String storeId) {
        super(storeId);
    }

    public static Comment create(long journalLocalId) {
        return new Comment(journalLocalId);
    }

    public static Comment deserialize(String json) {
        // Pairs with serialize, since both use the cache Gson instance.
        return GsonFactory.getCacheFactory().fromJson(json, Comment.class);
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public String getBody() {
        return mBody;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getJournalEntryId() {
        return mJournalId;
    }

    public long getJournalLocalId() {
        return mJournalLocalId;
    }

    public boolean isDeletable() {
        return mDeletable;
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Comment.class);
    }

    public String serializeForPost() {
        // Uses the models serializer rather than the cache instance, so the output may differ from
        // serialize.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setDeletable(boolean deletable) {
        mDeletable = deletable;
    }

    @Override
    public void setParentLocalId(Reference reference) {
        // Sets only the local journal id from the reference; mJournalId keeps its value.
        mJournalLocalId = reference.getLocalId();
    }

    @Override
    public String toString() {
        // Prefixes the superclass text, omits mJournalLocalId and ends with a newline.
        return super.toString() +
               "Comment [mAuthorId=" + mAuthorId
               + ", mJournalId=" + mJournalId
               + ", mBody=" + mBody
               + ", mCreatedAt=" + mCreatedAt
               + ", mDeletable=" + mDeletable + "]\n";
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the Parcel constructor exactly: local id, journal id,
        // author, body, created-at, then the deletable byte.
        super.writeToParcel(out, flags);
        out.writeLong(mJournalLocalId);
        out.writeString(mJournalId);
        out.writeString(mAuthorId);
        out.writeString(mBody);
        out.writeString(mCreatedAt);
        out.writeByte((byte) (mDeletable ? 1 : 0));
    }

    public Comment(Parcel in) {
        super(in);
        mJournalLocalId = in.readLong();
        mJournalId = in.readString();
        mAuthorId = in.readString();
        mBody = in.readString();
        mCreatedAt = in.readString();
        // Any nonzero byte reads back as true; writeToParcel writes 1 or 0.
        mDeletable = in.readByte() != 0;
    }
}
