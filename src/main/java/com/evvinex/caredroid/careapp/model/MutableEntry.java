/*
 * The base class for cached entries that carry their concrete class name in a "type" column and
 * JSON key; the type is written to parcels right after the base state.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * An entry whose concrete class is named by its "type" field; MutableEntryDeserializer reads the
 * type and builds that class (only JournalEntry so far).
 */
public abstract class MutableEntry extends BaseCachedModel {

    /**
     * This one constant is both the JSON key and the column name, so renaming it changes both at
     * once.
     */
    public static final String TYPE = "type";

    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE)
    public String mType;

    public MutableEntry() {
        super();
    }

    public MutableEntry(String storeId) {
        super(storeId);
    }

    public MutableEntry(Parcel in) {
        super(in);
        // Subclasses call this first and then read their own fields, in the same order as their
        // writeToParcel.
        mType = in.readString();
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mType);
    }

    /**
     * The entry classes, by the value of their "type" field.
     */
    public enum Type {
        JournalEntry
    }
}
