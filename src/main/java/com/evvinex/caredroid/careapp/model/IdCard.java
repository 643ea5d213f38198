/*
 * Holds a person's identification or insurance card as an ORMLite row in id_cards, as Gson JSON
 * and as an Android Parcel. Besides its label and description, it carries front and back photo
 * URLs, a temporary upload value for each photo, and nested CardData. The card points to its
 * person by both local and server id, and the photo getters serve the CardPhotoHolder interface.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, after the
 * base class's data.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.IdCardDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = IdCardDao.class, tableName = "id_cards")
public class IdCard extends BaseCachedModel implements Parcelable, BelovedModel, CardPhotoHolder, Cloneable {

    public static final Parcelable.Creator<IdCard> CREATOR = new Parcelable.Creator<IdCard>() {
        @Override
        public IdCard createFromParcel(Parcel source) {
            return new IdCard(source);
        }

        @Override
        public IdCard[] newArray(int size) {
            return new IdCard[size];
        }
    };
    public static final String DESCRIPTION = "description";
    // Card labels
    public static final String CARD_LABEL_DENTAL = "Dental";
    public static final String CARD_LABEL_DRIVER_LICENSE = "Driver's License";
    public static final String CARD_LABEL_HEALTH = "Health";
    public static final String CARD_LABEL_MEDICARE = "Medicare";
    public static final String CARD_LABEL_OTHER = "Other";
    public static final String CARD_LABEL_UNKNOWN = "unknown";
    public static final String CARD_LABEL_VISION = "Vision";
    public static final String CARD_LABEL_PHOTO_ID = "Photo ID";
    public static final String CARD_ROOT = "insurance_cards";
    public static final String AUTHOR_ID = "author_id";
    public static final String CARD_DATA = "card_data";
    public static final String CREATED_AT = "created_at";
    public static final String CREATED_TIMESTAMP = "created_timestamp";
    public static final String FRONT_PHOTO_URL = "front_photo_url";
    public static final String BACK_PHOTO_URL = "back_photo_url";
    public static final String FRONT_PHOTO_TEMPORARY_UPLOAD = "front_photo_temporary_upload";
    public static final String BACK_PHOTO_TEMPORARY_UPLOAD = "back_photo_temporary_upload";
    public static final String LABEL = "label";
    public static final String PERSON_ID = "person_id";
    public static final String NEED_TRIGGER = "need_trigger";
    public static final String CLIENT_SESSION_ID = "client_session_id";
    @SerializedName(AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    public String mAuthorId;
    @SerializedName(LABEL)
    @DatabaseField(columnName = LABEL)
    public String mLabel;
    @SerializedName(CLIENT_SESSION_ID)
    @DatabaseField(columnName = CLIENT_SESSION_ID)
    public String mClientSessionId;
    @SerializedName(FRONT_PHOTO_URL)
    @DatabaseField(columnName = FRONT_PHOTO_URL)
    public String mFrontPhotoUrl;
    @SerializedName(BACK_PHOTO_URL)
    @DatabaseField(columnName = BACK_PHOTO_URL)
    public String mBackPhotoUrl;
    @SerializedName(FRONT_PHOTO_TEMPORARY_UPLOAD)
    @DatabaseField(columnName = FRONT_PHOTO_TEMPORARY_UPLOAD)
    public String mFrontPhotoTemporaryUpload;
    @SerializedName(BACK_PHOTO_TEMPORARY_UPLOAD)
    @DatabaseField(columnName = BACK_PHOTO_TEMPORARY_UPLOAD)
    public String mBackPhotoTemporaryUpload;
    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;
    /**
     * Written to the Parcel as byte 1 or 0 and read back as true for any nonzero byte.
     */
    @DatabaseField(columnName = NEED_TRIGGER)
    public boolean mNeedTrigger;
    @DatabaseField(columnName = CREATED_TIMESTAMP)
    public long mCreatedTimeStamp;
    /**
     * Nested card details, moved through the Parcel with writeParcelable and readParcelable using
     * CardData's class loader; a null value comes back as null.
     */
    @SerializedName(CARD_DATA)
    @DatabaseField(columnName = CARD_DATA)
    public CardData mCardData;
    @SerializedName(DESCRIPTION)
    @DatabaseField(columnName = DESCRIPTION)
    public String mDescription;
    @DatabaseField(columnName = "person_local_id")
    public long mPersonLocalId;
    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;

    public IdCard() { // Required for ORMLITE
    }

    /**
     * Passes 0L to the base class's long constructor, then binds the card to the given person
     * local id.
     */
    public IdCard(long personLocalId) {
        super(0L);
        this.mPersonLocalId = personLocalId;
    }

    public IdCard(String id) {
        super(id);
    }

    /**
     * Reads the base class's data, then fourteen fields in writeToParcel's order; changing the
     * order on only one side misassigns every later field.
     */
    public IdCard(Parcel parcel) {
        super(parcel);
        mPersonLocalId = parcel.readLong();
        mPersonId = parcel.readString();
        mAuthorId = parcel.readString();
        mLabel = parcel.readString();
        mClientSessionId = parcel.readString();
        mFrontPhotoUrl = parcel.readString();
        mBackPhotoUrl = parcel.readString();
        mFrontPhotoTemporaryUpload = parcel.readString();
        mBackPhotoTemporaryUpload = parcel.readString();
        mCreatedAt = parcel.readString();
        mNeedTrigger = parcel.readByte() != 0;
        mCreatedTimeStamp = parcel.readLong();
        mCardData = parcel.readParcelable(CardData.class.getClassLoader());
        mDescription = parcel.readString();
    }

    /**
     * Uses the no-argument constructor, so mPersonLocalId stays 0 until it is set.
     */
    public static IdCard create() {
        return new IdCard();
    }

    /**
     * Returns the base class's clone result, or null if CloneNotSupportedException is thrown;
     * callers cast to IdCard and check for null.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            return object;
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getBackPhotoTemporaryUpload() {
        return mBackPhotoTemporaryUpload;
    }

    @Override
    public String getBackPhotoUrl() {
        return mBackPhotoUrl;
    }

    @Override
    public String getClientSessionId() {
        return mClientSessionId;
    }

    @Override
    public String getFrontPhotoTemporaryUpload() {
        return mFrontPhotoTemporaryUpload;
    }

    @Override
    public String getFrontPhotoUrl() {
        return mFrontPhotoUrl;
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    /**
     * Uses the models Gson serializer, a different instance from the cache one that
     * Dossier.serialize uses.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Takes the person's local id from the parent reference, the same as calling setPersonLocalId
     * with it.
     */
    @Override
    public void setParentLocalId(Reference parentRef) {
        mPersonLocalId = parentRef.getLocalId();
    }

    @Override
    public void setPersonLocalId(long personLocalId) {
        this.mPersonLocalId = personLocalId;
    }

    /**
     * Writes base data first, then each field in the constructor's read order, with the boolean as
     * a single byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeString(mAuthorId);
        dest.writeString(mLabel);
        dest.writeString(mClientSessionId);
        dest.writeString(mFrontPhotoUrl);
        dest.writeString(mBackPhotoUrl);
        dest.writeString(mFrontPhotoTemporaryUpload);
        dest.writeString(mBackPhotoTemporaryUpload);
        dest.writeString(mCreatedAt);
        dest.writeByte((byte) (mNeedTrigger ? 1 : 0));
        dest.writeLong(mCreatedTimeStamp);
        dest.writeParcelable(mCardData, flags);
        dest.writeString(mDescription);
    }
}
