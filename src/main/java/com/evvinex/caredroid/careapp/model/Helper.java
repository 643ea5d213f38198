/*
 * Links a person, by both server id and local id, into the helpers table as an ORMLite row that
 * can also travel in Android Parcels. Its local id is not stored; it is derived on every call from
 * the base id and both person ids.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.HelperDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = HelperDao.class, tableName = "helpers")
public final class Helper extends BaseCachedModel implements BelovedModel, Parcelable {
    public static final Parcelable.Creator<Helper> CREATOR = new Parcelable.Creator<Helper>() {
        @Override
        public Helper createFromParcel(Parcel source) {
            return new Helper(source);
        }

        @Override
        public Helper[] newArray(int size) {
            return new Helper[size];
        }
    };
    public static final String PERSON_ID = "person_id";
    @DatabaseField(columnName = "person_local_id")
    public long mPersonLocalId;
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;

    public Helper() {} // Required for ORMLITE

    public Helper(String id) {
        super(id);
    }

    /**
     * localId goes to the base class's String constructor; the person's server and local ids are
     * kept exactly as given.
     */
    public Helper(String localId, String personServerId, long personLocalId) {
        super(localId);
        this.mPersonId = personServerId;
        this.mPersonLocalId = personLocalId;
    }

    public static Helper create(String id, String personId, long personLocalId) {
        return new Helper(id, personId, personLocalId);
    }

    /**
     * Reads the person's local id from the parent reference, then behaves like the three-value
     * create.
     */
    public static Helper create(String localId, String personId, Reference parent) {
        return create(localId, personId, parent.getLocalId());
    }

    /**
     * Reads the base class's data, then mPersonId before mPersonLocalId, matching writeToParcel.
     */
    public Helper(Parcel parcel) {
        super(parcel);
        mPersonId = parcel.readString();
        mPersonLocalId = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Hashes the concatenated text of id, person server id and person local id, then drops the
     * sign; for id "a", person id "b" and local id 5 the hashed text is "ab5". Helpers with equal
     * triples therefore report equal local ids.
     */
    @Override
    public long getLocalId() {
        return Math.abs((getId() + getPersonId() + String.valueOf(getPersonLocalId())).hashCode());
    }

    public String getPersonId() {
        return mPersonId;
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    @Override
    public void setParentLocalId(Reference parentRef) {

    }

    @Override
    public void setPersonLocalId(long personLocalId) {
        this.mPersonLocalId = personLocalId;
    }

    @Override
    public String toString() {
        // Adds the person local id to the base class's text; mPersonId is not printed.
        return super.toString() + "Helper [mPersonLocalId=" + mPersonLocalId + "]\n";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mPersonId);
        dest.writeLong(mPersonLocalId);
    }
}
