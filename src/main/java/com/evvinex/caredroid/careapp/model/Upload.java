/*
 * Holds one file uploaded to a person's record as an ORMLite row in uploads, as cached JSON and as
 * a Parcel. create ties a new upload to a person row. mUploadLocalFilePath keeps the picked file's
 * path on this device, and deleteOriginalFile removes that file. The server-facing fields carry
 * JSON names, while the local path has only a database column.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.UploadDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

/**
 * A file (a photo or a document) uploaded to the record of a person, with its description.
 */
@DatabaseTable(tableName = "uploads", daoClass = UploadDao.class)
public class Upload extends BaseCachedModel implements Parcelable, BelovedModel {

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
    @SerializedName("updated_author_id")
    @DatabaseField(columnName = "updated_author_id")
    public String mUpdateAuthorId;
    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    public String mCreatedAt;
    @SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    public String mUpdatedAt;
    /**
     * The text sent with the file.
     */
    @SerializedName("body")
    @DatabaseField(columnName = "body")
    public String mBody;
    /**
     * File name as known to the server, separate from the local path below.
     */
    @SerializedName("upload_file_name")
    @DatabaseField(columnName = "upload_file_name")
    public String mUploadFileName;
    /**
     * The mime type of the file.
     */
    @SerializedName("upload_file_type")
    @DatabaseField(columnName = "upload_file_type")
    public String mUploadFileType;
    /**
     * Path of the picked file on this device until it is uploaded; local only.
     */
    @DatabaseField(columnName = "upload_local_file_path")
    public String mUploadLocalFilePath;
    /**
     * mPartner and mPrepopulatedContentTag have getters only, so they are set from JSON, from a
     * Parcel or through the public fields.
     */
    @SerializedName("partner")
    @DatabaseField(columnName = "partner")
    public String mPartner;
    @SerializedName("prepopulated_content_tag")
    @DatabaseField(columnName = "prepopulated_content_tag")
    public String mPrepopulatedContentTag;

    public Upload() {
        super();
    }

    public Upload(String storeId) {
        super(storeId);
    }

    /**
     * Builds an unsaved upload for a person row; every text field, including the local path, stays
     * null until set.
     */
    public static Upload create(long personLocalId) {
        Upload upload = new Upload();
        upload.mPersonLocalId = personLocalId;
        return upload;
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
     * Writes the same field as setPersonLocalId and keeps only the local id of the reference.
     */
    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.getLocalId();
    }

    /**
     * Reads back text produced by serialize; both use the cache Gson, unlike serializeForPost.
     */
    public static Upload deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, Upload.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Upload.class);
    }

    /**
     * Goes through the serializer registered for this class in GsonFactory.
     */
    public String serializeForPost() {
        // Uses a different Gson instance from serialize, so the posted JSON need not match the
        // cached text.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Deletes the picked file on this device, if there is one. False only when a file was there
     * and could not be deleted.
     */
    public boolean deleteOriginalFile(Context context) {
        // A null or empty path means there is no local file, which counts as done.
        if (TextUtils.isEmpty(mUploadLocalFilePath)) {
            return true;
        }
        File file = new File(mUploadLocalFilePath);
        // When the file is already gone, the short-circuit returns true without calling delete; an
        // existing file returns whatever delete reports. Example: path set, file present and
        // delete failing gives false.
        return !file.exists() || file.delete();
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

    public String getUpdateAuthorId() {
        return mUpdateAuthorId;
    }

    public void setUpdateAuthorId(String updateAuthorId) {
        mUpdateAuthorId = updateAuthorId;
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

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getUploadFileName() {
        return mUploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        mUploadFileName = uploadFileName;
    }

    public String getUploadFileType() {
        return mUploadFileType;
    }

    public void setUploadFileType(String uploadFileType) {
        mUploadFileType = uploadFileType;
    }

    public String getUploadLocalFilePath() {
        return mUploadLocalFilePath;
    }

    public void setUploadLocalFilePath(String uploadLocalFilePath) {
        mUploadLocalFilePath = uploadLocalFilePath;
    }

    public String getPartner() {
        return mPartner;
    }

    public String getPrepopulatedContentTag() {
        return mPrepopulatedContentTag;
    }

    /**
     * Static CREATOR through which Android rebuilds an upload, passing the parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Upload> CREATOR = new Parcelable.Creator<Upload>() {
        @Override
        public Upload createFromParcel(Parcel in) {
            return new Upload(in);
        }

        @Override
        public Upload[] newArray(int size) {
            return new Upload[size];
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
        out.writeString(mUpdateAuthorId);
        out.writeString(mCreatedAt);
        out.writeString(mUpdatedAt);
        out.writeString(mBody);
        out.writeString(mUploadFileName);
        out.writeString(mUploadFileType);
        // The local path travels in the Parcel too, so a rebuilt upload can still find or delete
        // the picked file.
        out.writeString(mUploadLocalFilePath);
        out.writeString(mPartner);
        out.writeString(mPrepopulatedContentTag);
    }

    public Upload(Parcel in) {
        // super(in) must read exactly what super.writeToParcel wrote, or every field below is read
        // from the wrong position.
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mAuthorId = in.readString();
        mUpdateAuthorId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mBody = in.readString();
        mUploadFileName = in.readString();
        mUploadFileType = in.readString();
        mUploadLocalFilePath = in.readString();
        mPartner = in.readString();
        mPrepopulatedContentTag = in.readString();
    }
}
