package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.TodoDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A to-do of a person, which can be assigned to a helper or left for a volunteer.
 */
@DatabaseTable(tableName = "todos", daoClass = TodoDao.class)
public class Todo extends BaseCachedModel implements Parcelable, BelovedModel {

    /**
     * Sort index of a to-do the user has not reordered yet; such to-dos are listed first.
     */
    public static final int DEFAULT_USER_INDEX = -1;

    /**
     * Local row id of the person, declared as a foreign key to persons(_id) with cascade on delete
     * and update. mPersonId below holds the server id instead.
     */
    @DatabaseField(columnName = "person_local_id", columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;
    @SerializedName("person_id")
    @DatabaseField(columnName = "person_id")
    public String mPersonId;
    @SerializedName("author_id")
    @DatabaseField(columnName = "author_id")
    public String mAuthorId;
    /**
     * Author of the last change, written through setUpdateAuthorId.
     */
    @SerializedName("updated_author_id")
    @DatabaseField(columnName = "updated_author_id")
    public String mUpdatedAuthorId;
    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    public String mCreatedAt;
    @SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    public String mUpdatedAt;
    @SerializedName("description")
    @DatabaseField(columnName = "description")
    public String mDescription;
    /**
     * Server id of the helper the to-do is assigned to, or empty when unassigned.
     */
    @SerializedName("responsible_person_id")
    @DatabaseField(columnName = "responsible_person_id")
    public String mResponsiblePersonId;
    /**
     * These three flags are false in a new to-do, and each travels as a single byte in a Parcel.
     */
    @SerializedName("assignment_required")
    @DatabaseField(columnName = "assignment_required")
    public boolean mAssignmentRequired;
    @SerializedName("needs_volunteer")
    @DatabaseField(columnName = "needs_volunteer")
    public boolean mNeedsVolunteer;
    @SerializedName("completed")
    @DatabaseField(columnName = "completed")
    public boolean mCompleted;
    /**
     * Kept as text apart from mCompleted; setIsCompleted and setCompletedAt each change only their
     * own field.
     */
    @SerializedName("completed_at")
    @DatabaseField(columnName = "completed_at")
    public String mCompletedAt;
    /**
     * Position set by the user when reordering; DEFAULT_USER_INDEX until then.
     */
    @SerializedName("sort_index")
    @DatabaseField(columnName = "sort_index")
    public int mSortIndex = DEFAULT_USER_INDEX;

    public Todo() {
        super();
    }

    public Todo(String storeId) {
        super(storeId);
    }

    /**
     * Builds an unsaved to-do for a person row. mSortIndex already holds DEFAULT_USER_INDEX from
     * its initializer, so the new to-do counts as not yet reordered.
     */
    public static Todo create(long personLocalId) {
        Todo todo = new Todo();
        todo.mPersonLocalId = personLocalId;
        return todo;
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
        // Writes the same field as setPersonLocalId and keeps only the local id of the reference.
        mPersonLocalId = reference.getLocalId();
    }

    /**
     * Reads back text produced by serialize; both use the cache Gson, unlike serializeForPost.
     */
    public static Todo deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, Todo.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Todo.class);
    }

    /**
     * Goes through the serializer registered for this class in GsonFactory.
     */
    public String serializeForPost() {
        // Uses a different Gson instance from serialize, so the posted JSON need not match the
        // cached text.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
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

    /**
     * Named setUpdateAuthorId, but writes mUpdatedAuthorId, the field that getUpdatedAuthorId
     * reads.
     */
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

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getResponsiblePersonId() {
        return mResponsiblePersonId;
    }

    public void setResponsiblePersonId(String responsiblePersonId) {
        mResponsiblePersonId = responsiblePersonId;
    }

    public boolean isAssignmentRequired() {
        return mAssignmentRequired;
    }

    public void setIsAssignmentRequired(boolean assignmentRequired) {
        mAssignmentRequired = assignmentRequired;
    }

    public boolean isNeedsVolunteer() {
        return mNeedsVolunteer;
    }

    public void setIsNeedsVolunteer(boolean needsVolunteer) {
        mNeedsVolunteer = needsVolunteer;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    public void setIsCompleted(boolean completed) {
        mCompleted = completed;
    }

    public String getCompletedAt() {
        return mCompletedAt;
    }

    public void setCompletedAt(String completedAt) {
        mCompletedAt = completedAt;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    public void setSortIndex(int sortIndex) {
        mSortIndex = sortIndex;
    }

    /**
     * Static CREATOR through which Android rebuilds a to-do, passing the parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Todo> CREATOR = new Parcelable.Creator<Todo>() {
        @Override
        public Todo createFromParcel(Parcel in) {
            return new Todo(in);
        }

        @Override
        public Todo[] newArray(int size) {
            return new Todo[size];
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
        // these fields.
        super.writeToParcel(out, flags);
        out.writeLong(mPersonLocalId);
        out.writeString(mPersonId);
        out.writeString(mAuthorId);
        out.writeString(mUpdatedAuthorId);
        out.writeString(mCreatedAt);
        out.writeString(mUpdatedAt);
        out.writeString(mDescription);
        out.writeString(mResponsiblePersonId);
        // Booleans go out as byte 1 or 0, and the constructor turns any non-zero byte back into
        // true. So a completed to-do writes 1 and reads back true.
        out.writeByte((byte) (mAssignmentRequired ? 1 : 0));
        out.writeByte((byte) (mNeedsVolunteer ? 1 : 0));
        out.writeByte((byte) (mCompleted ? 1 : 0));
        out.writeString(mCompletedAt);
        // Written last as an int; a to-do that was never reordered carries -1 through the parcel
        // unchanged.
        out.writeInt(mSortIndex);
    }

    public Todo(Parcel in) {
        // super(in) must read exactly what super.writeToParcel wrote, or every field below is read
        // from the wrong position.
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mAuthorId = in.readString();
        mUpdatedAuthorId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mDescription = in.readString();
        mResponsiblePersonId = in.readString();
        mAssignmentRequired = in.readByte() != 0;
        mNeedsVolunteer = in.readByte() != 0;
        mCompleted = in.readByte() != 0;
        mCompletedAt = in.readString();
        // Overwrites the DEFAULT_USER_INDEX that the field initializer set just before, so the
        // parcelled index wins.
        mSortIndex = in.readInt();
    }
}
