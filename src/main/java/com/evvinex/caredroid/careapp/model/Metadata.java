/*
 * Keeps one typed piece of JSON text per row in the metadata table, handled by MetadataDao. The
 * type says what the value holds. A row is usually made with create(type) and then given its text
 * through setValue, and it is never tied to a parent row. It can cross components as a Parcelable:
 * the base cached state comes first, then the type and the value.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A local key/value row: JSON state the app keeps per type (for example the calendar ranges already
 * fetched per person).
 */
@DatabaseTable(tableName = "metadata", daoClass = MetadataDao.class)
public class Metadata extends BaseCachedModel implements Parcelable {

    /**
     * What the value holds, e.g. calendar_query or medication_scans_status.
     */
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    public String mType;
    /**
     * The JSON text kept under this type.
     */
    @SerializedName("value")
    @DatabaseField(columnName = "value")
    public String mValue;

    public Metadata() {
        super();
    }

    public Metadata(String storeId) {
        super(storeId);
    }

    /**
     * Metadata has no parent row.
     */
    @Override
    public void setParentLocalId(Reference reference) {
    }

    public static Metadata create() {
        return new Metadata();
    }

    public static Metadata create(String type) {
        Metadata metadata = new Metadata();
        // Only the type is set; the value stays null until setValue is called.
        metadata.mType = type;
        return metadata;
    }

    @Override
    public String toString() {
        // Appends these two fields to the base class text and ends with a newline.
        return super.toString() + "Metadata [mType=" + mType + ", mValue=" + mValue + "]\n";
    }


    public void setType(String type) {
        mType = type;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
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
        // The base class state goes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeString(mType);
        out.writeString(mValue);
    }

    public Metadata(Parcel in) {
        // super(in) must read first so the type and value strings line up with what writeToParcel
        // wrote after the base state.
        super(in);
        mType = in.readString();
        mValue = in.readString();
    }
}
