/*
 * Gives every locally cached entity one shared set of identity and sync-state fields. Each field
 * is at once an ORMLite column, a Gson JSON key and Parcel data, named by the same constants.
 * Subclasses add their own fields and must keep the Parcel order: writeToParcel writes the base
 * fields first, and the Parcel constructor reads them first. deepClone is built on that round
 * trip, and diff compares two models through BaseDao. setParent hands the parent link to each
 * subclass through setParentLocalId.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.events.content.BaseCaseModelForEventProvider;
import com.evvinex.caredroid.careapp.model.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * A model kept in the local database and synchronized with the server. Besides the server id it
 * holds the local row id ("_id") and the sync state columns every cached table shares: the new,
 * dirty, draft, editing and deleted flags, the content version, the dirty field names and the
 * last REST status.
 */
public abstract class BaseCachedModel extends BaseModel implements Parcelable, BaseCaseModelForEventProvider {

    /**
     * The server id of an entity the server does not know yet.
     */
    public static final String INVALID_SERVER_ID = null;

    /**
     * Each name below serves as both the JSON key and the database column name, so renaming one
     * changes the wire format and the stored schema together.
     */
    private static final String LOCAL_ID = "_id";
    private static final String ID = "id";
    private static final String IS_NEW = "is_new";
    private static final String IS_DIRTY = "is_dirty";
    private static final String IS_EDITING = "is_editing";
    private static final String IS_DRAFT = "is_draft";
    private static final String IS_DELETED = "is_deleted";
    private static final String VERSION = "version";
    private static final String DIRTY_FIELDS = "dirty_fields";
    private static final String REST_STATUS = "rest_status";
    private static final String REST_PROCESSING = "rest_processing";

    /**
     * The columns every cached table has; queries that only need the identity and sync state of
     * rows select these.
     */
    public static final String[] BASE_COLUMNS = { LOCAL_ID, ID, IS_NEW, IS_DIRTY, IS_EDITING, IS_DRAFT, IS_DELETED,
            VERSION, DIRTY_FIELDS, REST_STATUS, REST_PROCESSING };

    /**
     * Generated by the database on insert. Being a primitive, it holds 0 until a constructor,
     * setLocalId or the database sets it.
     */
    @SerializedName(LOCAL_ID)
    @DatabaseField(generatedId = true, columnName = LOCAL_ID)
    public long mLocalId;

    /**
     * Server id. The no-arg and local-id constructors leave it null, which is the value of
     * INVALID_SERVER_ID.
     */
    @SerializedName(ID)
    @DatabaseField(columnName = ID)
    public String mId;

    @SerializedName(IS_NEW)
    @DatabaseField(columnName = IS_NEW)
    public boolean mIsNew;

    @SerializedName(IS_DIRTY)
    @DatabaseField(columnName = IS_DIRTY)
    public boolean mIsDirty;

    @SerializedName(IS_EDITING)
    @DatabaseField(columnName = IS_EDITING)
    public boolean mIsEditing;

    @SerializedName(IS_DRAFT)
    @DatabaseField(columnName = IS_DRAFT)
    public boolean mIsDraft;

    @SerializedName(IS_DELETED)
    @DatabaseField(columnName = IS_DELETED)
    public boolean mIsDeleted;

    /**
     * The content version: the raw JSON the entity last came with, compared on each sync to skip
     * rewriting unchanged rows.
     */
    @SerializedName(VERSION)
    @DatabaseField(columnName = VERSION)
    public String mVersion;

    /**
     * May be null: the no-arg constructors leave it unset, and the Parcel constructor creates one
     * only when a list was written.
     */
    @SerializedName(DIRTY_FIELDS)
    @DatabaseField(columnName = DIRTY_FIELDS)
    public DirtyFields mDirtyFields;

    @SerializedName(REST_STATUS)
    @DatabaseField(columnName = REST_STATUS)
    public RestStatus mRestStatus;

    /**
     * Set on the rows a connector is refreshing from the server, cleared when it is done.
     */
    @SerializedName(REST_PROCESSING)
    @DatabaseField(columnName = REST_PROCESSING)
    public boolean mRestProcessing;

    public BaseCachedModel() {
    }

    public BaseCachedModel(long localId) {
        mLocalId = localId;
    }

    public BaseCachedModel(String id) {
        mId = id;
    }

    /**
     * Leaves mIsEditing and mRestProcessing false, and mDirtyFields and mRestStatus null.
     */
    public BaseCachedModel(long localId, String id, boolean isDirty, boolean isNew, boolean isDraft, boolean isDeleted,
                           String version) {
        mLocalId = localId;
        mId = id;
        mIsDirty = isDirty;
        mIsNew = isNew;
        mIsDraft = isDraft;
        mIsDeleted = isDeleted;
        mVersion = version;
    }

    /**
     * True when the two models differ in any of their own serialized fields (the sync state
     * columns are not compared); two nulls are equal, a null and a model are not.
     */
    /**
     * A deep copy of this model: it is written to a parcel and read back through its class's
     * CREATOR, so nested parcelable values are copied too.
     */
    public BaseCachedModel deepClone() {
        // Takes a pooled Parcel. writeParcelable records the concrete class before the fields, so
        // the read finds that class's CREATOR and the copy keeps the subclass type.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(this, 0);
            // Rewinds to the start; without this the read would begin after the written data.
            parcel.setDataPosition(0);
            return parcel.readParcelable(getClass().getClassLoader());
        } finally {
            // Returns the parcel to the pool even when reading throws.
            parcel.recycle();
        }
    }

    /**
     * With a null on either side the result is reference inequality: (null, null) gives false and
     * (null, model) gives true. Otherwise it is whether BaseDao reports any dirty field between
     * the two.
     */
    public static <T extends BaseCachedModel> boolean diff(T lhs, T rhs) {
        if (lhs == null || rhs == null) {
            return lhs != rhs;
        }
        try {
            return !BaseDao.getDirtyFieldsExt(lhs, rhs, null).getDirtyFields().isEmpty();
        } catch (Exception e) {
            // Models of different classes cannot be compared field by field: they differ.
            return true;
        }
    }

    @Override
    public long getLocalId() {
        return mLocalId;
    }

    public void setLocalId(long localId) {
        mLocalId = localId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public void setIsDirty(boolean isDirty) {
        mIsDirty = isDirty;
    }

    public boolean isEditing() {
        return mIsEditing;
    }

    public void setIsDraft(boolean isDraft) {
        mIsDraft = isDraft;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        mIsDeleted = isDeleted;
    }

    /**
     * getVersion and getContentVersion read and write the same mVersion field, so setting one
     * changes the other.
     */
    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * The content version is the version column: the JSON text the entity was built from.
     */
    public String getContentVersion() {
        return mVersion;
    }

    public void setContentVersion(String contentVersion) {
        mVersion = contentVersion;
    }

    public DirtyFields getDirtyFields() {
        return mDirtyFields;
    }

    public void setDirtyFields(DirtyFields dirtyFields) {
        mDirtyFields = dirtyFields;
    }

    public RestStatus getRestStatus() {
        return mRestStatus;
    }

    public void setRestStatus(RestStatus restStatus) {
        mRestStatus = restStatus;
    }

    /**
     * Links this model to its parent row; a null reference leaves the parent link as it is.
     */
    public void setParent(Reference parentReference) {
        if (parentReference != null) {
            setParentLocalId(parentReference);
        }
    }

    /**
     * Each model stores the parent's local id in its own parent column (or has no parent).
     */
    public abstract void setParentLocalId(Reference reference);

    @Override
    public String toString() {
        // Leaves out mVersion and mRestProcessing, and ends with a newline.
        return "BaseCachedModel [mLocalId=" + mLocalId + ", mId=" + mId + ", mIsNew=" + mIsNew + ", mIsDirty=" + mIsDirty
                + ", mIsEditing=" + mIsEditing + ", mIsDraft=" + mIsDraft + ", mIsDeleted=" + mIsDeleted
                + ", mDirtyFields=" + mDirtyFields + ", mRestStatus=" + mRestStatus + "]\n";
    }

    /***********************************************************************************************
     * Parcelable: subclasses write their own fields after these and read them after super(in).
     **********************************************************************************************/

    public BaseCachedModel(Parcel in) {
        // Order is local id, id, six flag bytes (new, dirty, editing, draft, deleted, processing),
        // version, dirty-field list, rest status. This must match writeToParcel exactly.
        mLocalId = in.readLong();
        mId = in.readString();
        // Each flag travels as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        mIsNew = in.readByte() != 0;
        mIsDirty = in.readByte() != 0;
        mIsEditing = in.readByte() != 0;
        mIsDraft = in.readByte() != 0;
        mIsDeleted = in.readByte() != 0;
        mRestProcessing = in.readByte() != 0;
        mVersion = in.readString();
        // A null written list reads back as null and leaves mDirtyFields null. An empty list gives
        // an empty DirtyFields, so null and empty stay distinct after a round trip.
        java.util.ArrayList<String> dirtyFields = in.createStringArrayList();
        if (dirtyFields != null) {
            mDirtyFields = DirtyFields.create();
            for (String dirtyField : dirtyFields) {
                // Going through add drops any name repeated in the parcelled list.
                mDirtyFields.add(dirtyField);
            }
        }
        // Read with RestStatus's class loader; a null written by writeParcelable comes back as
        // null.
        mRestStatus = in.readParcelable(RestStatus.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mLocalId);
        dest.writeString(mId);
        dest.writeByte((byte) (mIsNew ? 1 : 0));
        dest.writeByte((byte) (mIsDirty ? 1 : 0));
        dest.writeByte((byte) (mIsEditing ? 1 : 0));
        dest.writeByte((byte) (mIsDraft ? 1 : 0));
        dest.writeByte((byte) (mIsDeleted ? 1 : 0));
        dest.writeByte((byte) (mRestProcessing ? 1 : 0));
        dest.writeString(mVersion);
        // Writes the names as they stand at this moment, or null when there is no DirtyFields
        // object.
        dest.writeStringList(mDirtyFields != null ? mDirtyFields.getDirtyFields() : null);
        dest.writeParcelable(mRestStatus, flags);
    }
}
